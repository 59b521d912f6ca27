/*
 * Builds and runs SQL against data-warehouse views to produce enumeration value lists for
 * metamodel properties, and to list users, projects and access contexts. Static lists classify
 * warehouse table names and property URIs (project-scoped, unscoped, display-named, hierarchical,
 * slash-encoded). A static map ties lookup keys to prebuilt query strings that end in holder
 * markers carrying id, search, project and soft-delete clauses. The single instance keeps
 * per-property query registrations made through addEnumerationPropertyWithSQL.
 * getEnumerationValues picks a vendor variant, the registered query or a query generated from the
 * property's joins, then turns the holders into a WHERE clause and maps each returned row to an
 * EnumerationValue through a SqlUtils callback.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IAccessContext;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.metamodel.IUser;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;
import com.ibm.team.integration.reporting.metamodel.internal.model.AccessContext;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.Project;
import com.ibm.team.integration.reporting.metamodel.internal.model.User;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaType;
import com.ibm.team.integration.reporting.metamodel.internal.util.SqlUtils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.DWMetaModelMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton whose static tables are filled while the class initializes and whose instance maps
 * hold the enumeration queries registered per property; registration has to happen before
 * isEnumerationProperty or getEnumerationValues can see a property's query.
 */
public class DWEnumerationExtension 
{
    /**
     * Suffixes used only by the generated-query path of getEnumerationValues: the table name plus
     * ".NAME" gives the label column and plus ".PROJECT_NAME" the project column, so a table
     * "RIDW.VW_REQUEST_STATE" yields "RIDW.VW_REQUEST_STATE.NAME".
     */
    private static String _name = ".NAME";
    private static String _projectName = ".PROJECT_NAME";
    /**
     * Exact table names that isEnumerationType accepts and whose generated query also selects a
     * project name and filters on the table's PROJECT_ID column. This list is created at its
     * declaration; the static block below adds its entries and creates the other four lists.
     */
    static private List<String> enumTypesWithProjects = new ArrayList<String>();
    /**
     * Exact table names that isEnumerationType also accepts, but for which the generated query
     * selects no project column and applies no project filter, even when project IDs are given.
     */
    static private List<String> enumTypesWithoutProjects;
    /**
     * Full property URIs compared with List.contains, so only an exact URI match turns on the
     * localized display-name lookup in the row callback.
     */
    static private List<String> enumTypesWithDisplayNames;
    /**
     * URI fragments matched with String.contains, so any URI that includes one of them counts,
     * whatever comes before or after it.
     */
    private static List<String> enumTypesHierchical;
    /**
     * URI fragments, also matched by substring, whose returned labels get every "/" encoded in the
     * row callback.
     */
    private static List<String> enumTypesEncodeSlashes;
    
    /**
     * Returns true on the first fragment found inside uri and false when none matches; uri must be
     * non-null, since contains is called on it.
     */
    public static boolean isHierarchicalProperty(String uri){
    	for(String type : enumTypesHierchical)
    		if (uri.contains(type))
    			return true;
    	
    	return false;
    }
    

    /**
     * Static initializers run in text order, so this block runs after enumTypesWithProjects is
     * created at its declaration and before any later static code; isHierarchicalProperty and
     * isEnumerationType depend on the lists it builds.
     */
    static
    {
        enumTypesWithProjects.add("RIDW.VW_EXECRESULT_STATE");
        enumTypesWithProjects.add("RIDW.VW_FILE_STREAM");
        enumTypesWithProjects.add("RIDW.VW_REQUEST_SEVERITY");
        enumTypesWithProjects.add("RIDW.VW_REQUEST_STATE");
        enumTypesWithProjects.add("RICALM.VW_REQUEST_APPROVAL_STATE");
        enumTypesWithProjects.add("RIDW.VW_REQUEST_TYPE");
        enumTypesWithProjects.add("RIDW.VW_REQUEST_PRIORITY");
        enumTypesWithProjects.add("RIDW.VW_REQUEST_RESOLUTION");
        enumTypesWithProjects.add("RIDW.VW_TEST_PRIORITY");
        enumTypesWithProjects.add("RIDW.VW_TEST_STATUS");
        enumTypesWithProjects.add("RIDW.VW_TESTPLAN_STATE");
        enumTypesWithProjects.add("RIDW.VW_TESTSCRIPT_STATE");
        enumTypesWithProjects.add("RIDW.VW_TESTSUITE_STATE");
        enumTypesWithProjects.add("RIDW.VW_TESTSUITELOG_STATE");
        enumTypesWithProjects.add("RIDW.VW_TESTCASE_STATE");
        enumTypesWithProjects.add("RIDW.VW_REQUIREMENT_COLLECTION");
        
        enumTypesWithoutProjects = new ArrayList<String>();
        enumTypesWithoutProjects.add("RIDW.VW_COMPONENT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_EXECRESULT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_EXECWORKITEM_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_PROJECT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_REQUEST_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_REQUIREMENT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TASK_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TEST_CATEGORY");
        enumTypesWithoutProjects.add("RIDW.VW_TESTCASE_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TESTPLAN_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TESTSUITE_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TESTSUITELOG_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.VW_TESTTYPE");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_STATE");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_TYPE");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_PRIORITY");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_SEVERITY");
        enumTypesWithoutProjects.add("RIDW.D_REQUEST_STATUS");
        enumTypesWithoutProjects.add("RIDW.D_STATUS");
        enumTypesWithoutProjects.add("RIDW.D_TESTCASE_STATE");
        enumTypesWithoutProjects.add("RIDW.D_TESTCASE_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.D_CONFIGURATION");
        enumTypesWithoutProjects.add("RIDW.D_EXECWORKITEM_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.D_TESTPLAN");
        enumTypesWithoutProjects.add("RIDW.D_VERDICT");
        enumTypesWithoutProjects.add("RIDW.D_ASSETREGISTRY");
        enumTypesWithoutProjects.add("RIDW.D_TESTCASE");
        enumTypesWithoutProjects.add("RIDW.D_EXECRESULT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.D_DIFFICULTY");
        enumTypesWithoutProjects.add("RIDW.D_PRIORITY");
        enumTypesWithoutProjects.add("RIDW.D_REQUIREMENT_CLASSIFICATION");
        enumTypesWithoutProjects.add("RIDW.D_REQUIREMENT_TYPE");
        enumTypesWithoutProjects.add("RIDW.D_STABILITY");
        enumTypesWithoutProjects.add("RIDW.D_REQUIREMENT_STATE");
        enumTypesWithoutProjects.add("RIDW.D_REQUIREMENT");
        enumTypesWithoutProjects.add("RIDW.D_COMPONENT");
        
        enumTypesWithDisplayNames = new ArrayList<String>();
        enumTypesWithDisplayNames.add("QM/RIDW.VW_TESTSCRIPT.TYPE");
        enumTypesWithDisplayNames.add("UTILITIES_QM/RICALM.VW_TESTPLAN_OBJECTIVESTATUS.STATE");
        
        enumTypesHierchical = new ArrayList<String>();
        //strings in hierarchical properties have separators
		enumTypesHierchical.add("CM/RIDW.VW_REQUEST.FOUND_IN_RELEASE_NAME");
		enumTypesHierchical.add("CM/RICALM.VW_RQST_HISTORY.FOUND_IN_RELEASE_NAME");
		enumTypesHierchical.add("CM/RIDW.VW_REQUEST.REQUEST_CATEGORY_NAME");
		enumTypesHierchical.add("CM/RICALM.VW_RQST_HISTORY.REQUEST_CATEGORY_NAME");
		enumTypesHierchical.add("CM/RICALM.VW_RQST_HISTORY.ITERATION_NAME");
		enumTypesHierchical.add("CM/RICALM.VW_RQST_HISTORY.TEAM_NAME");
		enumTypesHierchical.add("CM/RICALM.VW_RQST_HISTORY.FIXED_IN_RELEASE_NAME");
        enumTypesHierchical.add("CM/RIDW.VW_REQUEST.ITERATION_NAME");
        enumTypesHierchical.add("CM/RIDW.VW_REQUEST.TEAM_NAME");
        enumTypesHierchical.add("CM/RIDW.VW_REQUEST.FIXED_IN_RELEASE_NAME");
        // These METRICS_ entries are bare fragments rather than full URIs, so they match any URI
        // that contains them anywhere.
        enumTypesHierchical.add("METRICS_RELEASE");
        enumTypesHierchical.add("METRICS_REQUEST_CATEGORY");
        enumTypesHierchical.add("METRICS_ITERATION");
        enumTypesHierchical.add("METRICS_TEAM");
        enumTypesHierchical.add("METRICS_FIXEDINRELEASE");
        enumTypesHierchical.add("QM/RIDW.VW_TESTPLAN.NAME");
        enumTypesHierchical.add("QM/RIDW.VW_EXECUTION_WORKITEM.TESTPLAN_NAME");
        enumTypesHierchical.add("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.TESTPLAN_NAME");
        
        enumTypesEncodeSlashes = new ArrayList<String>();
        enumTypesEncodeSlashes.add("CM/RIDW.VW_REQUEST.FOUND_IN_RELEASE_NAME");
        enumTypesEncodeSlashes.add("CM/RICALM.VW_RQST_HISTORY.FOUND_IN_RELEASE_NAME");
        enumTypesEncodeSlashes.add("METRICS_RELEASE");
        enumTypesEncodeSlashes.add("QM/RIDW.VW_TESTPLAN.NAME");
        enumTypesEncodeSlashes.add("QM/RIDW.VW_EXECUTION_WORKITEM.TESTPLAN_NAME");
        enumTypesEncodeSlashes.add("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.TESTPLAN_NAME");
    }

    
    /**
     * Markers written into the query strings below; getEnumerationValues finds each one by
     * indexOf, reads the text after it as a clause and cuts the query there. The query strings
     * copy these values while the class initializes, so reassigning one of these public, non-final
     * fields afterwards would leave the stored queries using the old markers while the parser
     * looks for the new ones.
     */
    public static String IsNotSoftDeletedFilter = "IsNotSoftDeletedFilter:";
    public static String IdColumnHolder = "IdColumnHolder:";
    public static String SearchColumnHolder = "SearchColumnHolder:";
    public static String ProjectIdColumnHolder = "ProjectIdColumnHolder:";

    /**
     * Lookup key to query text. A key is a table name, a table.column name or a "__link" name; the
     * same key prefixed with "DERBY_" holds the variant that addEnumerationPropertyWithSQL stores
     * for the derby vendor. The static block at the end of the query fields fills it.
     */
    public static Map<String, String> queriesForEnumerations = new HashMap<String, String>();
    
    /**
     * Both delimiters must be declared above the query strings: static fields initialize in text
     * order, and a query built before them would contain the text "null" where the delimiter
     * belongs.
     */
    static private String ProjectDelimiter = QueryBuilderConstants.projectDelimiter;
    static private String rqmCategoryDelimiter = QueryBuilderConstants.rqmCategoryDelimiter;
    
    
    /**
     * The label is an optional "parent / " prefix, then iteration name, project delimiter,
     * timeline name and " (project)". The join condition drops iterations whose TIMELINE_ID is -1,
     * and the order puts newer timelines first. Only the iteration queries select parentId, name1
     * and name2, which the row callback reads as the parent id and the "name" and "project" extra
     * properties.
     */
    public static String iterationQuery = 
		"SELECT DISTINCT CONCAT( " +
		"(CASE WHEN T1.PARENT_ITERATION_ID > -1 THEN CONCAT(PARENT_ITERATION_NAME, ' / ') ELSE '' END), " +
		"CONCAT(CONCAT(CONCAT(CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T2.NAME), ' ('), T1.PROJECT_NAME), ')')) as name,\n" +
		" T1.PARENT_ITERATION_ID as parentId, T1.ITERATION_ID as id, T1.NAME as name1, T2.NAME as name2, T1.START_DATE, T2.START_DATE\n" + 
		"FROM RIDW.VW_ITERATION T1\n" + 
		"INNER JOIN RIDW.VW_TIMELINE T2\n" + 
		"ON T2.TIMELINE_ID = T1.TIMELINE_ID AND T1.TIMELINE_ID > -1\n" +
		"ORDER BY T2.START_DATE DESC, name2, T1.START_DATE DESC\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "CONCAT( " +
		"(CASE WHEN T1.PARENT_ITERATION_ID >-1 THEN CONCAT(PARENT_ITERATION_NAME, '/') ELSE '' END), " +
		"CONCAT(CONCAT(CONCAT(CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T2.NAME), ' ('), T1.PROJECT_NAME), ')')) " +
		ProjectIdColumnHolder + "T1.PROJECT_ID " +
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";		


  /**
   * Same rows and holders as iterationQuery, written with the || operator instead of nested CONCAT
   * calls; it is stored under the "DERBY_" keys.
   */
  public static String derbyIterationQuery = 
		"SELECT DISTINCT ( " +
		"(CASE WHEN T1.PARENT_ITERATION_ID >-1 THEN (PARENT_ITERATION_NAME || ' / ') ELSE '' END) || " +
		"(T1.NAME || '" + ProjectDelimiter + "' || T2.NAME || ' (' || T1.PROJECT_NAME || ')') ) as name,\n" +
		" T1.PARENT_ITERATION_ID as parentId, T1.ITERATION_ID as id, T1.NAME as name1, T2.NAME as name2, T1.START_DATE, T2.START_DATE\n" + 
		"FROM RIDW.VW_ITERATION T1\n" + 
		"INNER JOIN RIDW.VW_TIMELINE T2\n" + 
		"ON T2.TIMELINE_ID = T1.TIMELINE_ID AND T1.TIMELINE_ID > -1\n" +
		"ORDER BY T2.START_DATE DESC, name2, T1.START_DATE DESC\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(CASE WHEN T1.PARENT_ITERATION_ID >-1 THEN (PARENT_ITERATION_NAME || '/') ELSE '' END) || " +
		"(T1.NAME || '" + ProjectDelimiter + "' || T2.NAME || ' (' || T1.PROJECT_NAME || ')') " +
		ProjectIdColumnHolder + "T1.PROJECT_ID " +
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";		

    /**
     * Team label is "team<delimiter>project", sorted by project then team. One query serves the
     * VW_TEAM, D_TEAM and both team extension keys in the map.
     */
    public static String teamQuery = 
            "SELECT DISTINCT CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) as name, T1.TEAM_ID as id, T1.PROJECT_NAME as project_name, T1.NAME as team_name\n" +
            "FROM RIDW.VW_TEAM T1\n" +
            "ORDER BY project_name, team_name\n" +
            IdColumnHolder + "id " +
            SearchColumnHolder + "CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) " +
            ProjectIdColumnHolder + "T1.PROJECT_ID " + 
            IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";

    /**
     * Derby form of teamQuery, using || concatenation for both the label and the search
     * expression.
     */
    public static String derbyTeamQuery = 
            "SELECT DISTINCT (T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) as name, T1.TEAM_ID as id, T1.PROJECT_NAME as project_name, T1.NAME as team_name\n" +
            "FROM RIDW.VW_TEAM T1\n" +
            "ORDER BY project_name, team_name\n" +
            IdColumnHolder + "id " +
            SearchColumnHolder + "(T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) " +
            ProjectIdColumnHolder + "T1.PROJECT_ID " + 
            IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
    
		
    /**
     * Release label is "release<delimiter>project", sorted by project then release, with the
     * release id as the value id.
     */
    public static String releaseQuery = 
         "SELECT DISTINCT CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) as name, T1.RELEASE_ID as id, T1.PROJECT_NAME as project_name, T1.NAME as release_name\n" +
         "FROM RIDW.VW_RELEASE T1\n" +
         "ORDER BY project_name, release_name\n" +
         IdColumnHolder + "id " +
         SearchColumnHolder + "CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) " +
         ProjectIdColumnHolder + "T1.PROJECT_ID " + 
         IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";

    /**
     * Derby form of releaseQuery with the same holders.
     */
    public static String derbyReleaseQuery = 
         "SELECT DISTINCT (T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) as name, T1.RELEASE_ID as id, T1.PROJECT_NAME as project_name, T1.NAME as release_name\n" +
         "FROM RIDW.VW_RELEASE T1\n" +
         "ORDER BY project_name, release_name\n" +
         IdColumnHolder + "id " +
         SearchColumnHolder + "(T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) " +
         ProjectIdColumnHolder + "T1.PROJECT_ID " + 
         IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
		
		
	/**
	 * No SearchColumnHolder is present, so getEnumerationValues searches on the last word before
	 * "as name", here "T1.NAME". No "DERBY_" twin is mapped, so every vendor uses this text.
	 */
	public static String projectQuery = 
		 "SELECT DISTINCT T1.NAME as name, T1.PROJECT_ID as id\n" +
		 "FROM RIDW.VW_PROJECT T1\n" +
		 "ORDER BY name\n" + 
		 IdColumnHolder + "id " +
		 ProjectIdColumnHolder + "T1.PROJECT_ID " + 
		 IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
		
	/**
	 * The value id is the category name rather than a numeric key. When a label repeats, the row
	 * callback keeps only the first row because later ids fail Integer.parseInt. The WHERE clause
	 * already in the query makes getEnumerationValues join its filters with " AND ".
	 */
	public static String categoryQuery = 
		 "SELECT DISTINCT CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) as name, T1.NAME as id, T1.PROJECT_NAME as project_name, T1.NAME as category_name\n" +
	 	 "FROM RIDW.VW_REQUEST_CATEGORY T1\n" +
		 "WHERE T1.NAME <> ' '\n" +
         "ORDER BY  project_name, category_name\n" +
		 IdColumnHolder + "id " +
         SearchColumnHolder + "CONCAT(CONCAT(T1.NAME, '" + ProjectDelimiter + "'), T1.PROJECT_NAME) " +
		 ProjectIdColumnHolder + "T1.PROJECT_ID " +
		 IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";

	/**
	 * Derby form of categoryQuery; it keeps the existing WHERE clause, so added filters again
	 * start with " AND ".
	 */
	public static String derbyCategoryQuery = 
		 "SELECT DISTINCT (T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) as name, T1.NAME as id, T1.PROJECT_NAME as project_name, T1.NAME as category_name\n" +
	 	 "FROM RIDW.VW_REQUEST_CATEGORY T1\n" +
		 "WHERE T1.NAME <> ' '\n" +
         "ORDER BY  project_name, category_name\n" +
		 IdColumnHolder + "id " +
         SearchColumnHolder + "(T1.NAME || '" + ProjectDelimiter + "' || T1.PROJECT_NAME) " +
		 ProjectIdColumnHolder + "T1.PROJECT_ID " +
		 IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";

	/**
	 * Label is "term<category delimiter>value<project delimiter>project". The category reaches a
	 * project through the test case lookup, so the project filter applies to the test case's
	 * PROJECT_ID, while the soft-delete filter applies to the category row A.
	 */
	public static String testCaseCategoryQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
	        "FROM RIDW.VW_TEST_CATEGORY A\n" +
	        "JOIN RIDW.VW_TESTCASE_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
	        "JOIN RIDW.VW_TESTCASE C ON B.TESTCASE_ID = C.TESTCASE_ID\n" +
	        IdColumnHolder + "id " +
	        SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
	        ProjectIdColumnHolder + "C.PROJECT_ID " +
	        IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Derby form of testCaseCategoryQuery, concatenating the same four parts with ||.
	 */
	public static String derbyTestCaseCategoryQuery =
		"SELECT DISTINCT (A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
		"FROM RIDW.VW_TEST_CATEGORY A\n" +
		"JOIN RIDW.VW_TESTCASE_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
		"JOIN RIDW.VW_TESTCASE C ON B.TESTCASE_ID = C.TESTCASE_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Same label scheme as testCaseCategoryQuery, but reached through the test plan lookup,
	 * joining on B.TESPLAN_ID; the project filter applies to the plan's project.
	 */
	public static String testPlanCategoryQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
	        "FROM RIDW.VW_TEST_CATEGORY A\n" +
	        "JOIN RIDW.VW_TESTPLAN_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
	        "JOIN RIDW.VW_TESTPLAN C ON B.TESPLAN_ID = C.TESTPLAN_ID\n" +
	        IdColumnHolder + "id " +
	        SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
	        ProjectIdColumnHolder + "C.PROJECT_ID " +
	        IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Derby form of testPlanCategoryQuery with the same joins and holders.
	 */
	public static String derbyTestPlanCategoryQuery =
		"SELECT DISTINCT (A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
		"FROM RIDW.VW_TEST_CATEGORY A\n" +
		"JOIN RIDW.VW_TESTPLAN_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
		"JOIN RIDW.VW_TESTPLAN C ON B.TESPLAN_ID = C.TESTPLAN_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Test suite version of the category label; project comes from the suite row C.
	 */
	public static String testSuiteCategoryQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
	        "FROM RIDW.VW_TEST_CATEGORY A\n" +
	        "JOIN RIDW.VW_TESTSUITE_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
	        "JOIN RIDW.VW_TESTSUITE C ON B.TESTSUITE_ID = C.TESTSUITE_ID\n" +
	        IdColumnHolder + "id " +
	        SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
	        ProjectIdColumnHolder + "C.PROJECT_ID " +
	        IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Derby form of testSuiteCategoryQuery.
	 */
	public static String derbyTestSuiteCategoryQuery =
		"SELECT DISTINCT (A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
		"FROM RIDW.VW_TEST_CATEGORY A\n" +
		"JOIN RIDW.VW_TESTSUITE_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
		"JOIN RIDW.VW_TESTSUITE C ON B.TESTSUITE_ID = C.TESTSUITE_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";

	/**
	 * Execution work item version of the category label; project and project filter come from the
	 * work item row C.
	 */
	public static String testERCategoryQuery = 
	        "SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
	        "FROM RIDW.VW_TEST_CATEGORY A\n" +
	        "JOIN RIDW.VW_EXECWI_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
	        "JOIN RIDW.VW_EXECUTION_WORKITEM C ON B.EXECWORKITEM_ID = C.EXECWORKITEM_ID\n" +
	        IdColumnHolder + "id " +
	        SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
	        ProjectIdColumnHolder + "C.PROJECT_ID " +
	        IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";

    /**
     * Derby form of testERCategoryQuery.
     */
    public static String derbyTestERCategoryQuery = 
        "SELECT DISTINCT(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
        "FROM RIDW.VW_TEST_CATEGORY A\n" +
        "JOIN RIDW.VW_EXECWI_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
        "JOIN RIDW.VW_EXECUTION_WORKITEM C ON B.EXECWORKITEM_ID = C.EXECWORKITEM_ID\n" +
        IdColumnHolder + "id " +
        SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
        ProjectIdColumnHolder + "C.PROJECT_ID " +
        IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";

	/**
	 * Plain collection names with no project suffix, so two collections with the same name in
	 * different projects would share a label, and the callback then keeps the later one only if
	 * its id parses as an integer.
	 */
	public static String requirementCollectionQuery = 
		"SELECT DISTINCT T1.NAME as name, T1.REQUIREMENT_COLLECTION_ID as id\n" +
		"FROM RIDW.VW_REQUIREMENT_COLLECTION T1\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "T1.NAME" +
		ProjectIdColumnHolder + "T1.PROJECT_ID " + 
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
	
	/**
	 * Only a name is selected and there is no IdColumnHolder, so each value's id is its name. With
	 * no SearchColumnHolder, the search column falls back to the word before "as name",
	 * "A.CONFIGURATION_ATTRIBUTE_NAME". Project and soft-delete filters apply to the joined work
	 * item B.
	 */
	public static String qmConfigurationAttributeQuery = 
		"SELECT DISTINCT A.CONFIGURATION_ATTRIBUTE_NAME as name\n" +
		"FROM RIDW.VW_CONFIGURATION_ATTR_LOOKUP A\n" +
		"JOIN RIDW.VW_EXECUTION_WORKITEM B ON A.CONFIGURATION_ID = B.CONFIGURATION_ID\n" +
		ProjectIdColumnHolder + "B.PROJECT_ID " +		
		IsNotSoftDeletedFilter + "B.ISSOFTDELETED = 0";
		 
	/**
	 * Label is "test plan<category delimiter>iteration<project delimiter>project"; the project and
	 * soft-delete filters apply to the execution work item C reached through the iteration lookup.
	 */
	public static String testERIterationQuery = 
		"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TESTPLAN_NAME, '" + rqmCategoryDelimiter + "'), A.ITERATION_NAME), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.ITERATION_ID as id\n" +
		"FROM RIDW.VW_TESTPLAN_ITERATION_LOOKUP A\n" +
		"JOIN RIDW.VW_EXECWORKITEM_ITER_LOOKUP B ON A.ITERATION_ID = B.ITERATION_ID\n" +
		"JOIN RIDW.VW_EXECUTION_WORKITEM C ON B.EXECWORKITEM_ID = C.EXECWORKITEM_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TESTPLAN_NAME, '" + rqmCategoryDelimiter + "'), A.ITERATION_NAME), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " + 
		IsNotSoftDeletedFilter + "C.ISSOFTDELETED = 0";
	
	/**
	 * Derby form of testERIterationQuery.
	 */
	public static String derbyTestERIterationQuery = 
		"SELECT DISTINCT (A.TESTPLAN_NAME || '" + rqmCategoryDelimiter + "' || A.ITERATION_NAME || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.ITERATION_ID as id\n" +
		"FROM RIDW.VW_TESTPLAN_ITERATION_LOOKUP A\n" +
		"JOIN RIDW.VW_EXECWORKITEM_ITER_LOOKUP B ON A.ITERATION_ID = B.ITERATION_ID\n" +
		"JOIN RIDW.VW_EXECUTION_WORKITEM C ON B.EXECWORKITEM_ID = C.EXECWORKITEM_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TESTPLAN_NAME || '" + rqmCategoryDelimiter + "' || A.ITERATION_NAME || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " + 
		IsNotSoftDeletedFilter + "C.ISSOFTDELETED = 0";
	
	/**
	 * Reads from RIODS.REQUIREMENT, unlike the RIDW views used elsewhere; the type string serves
	 * as both label and id.
	 */
	public static String requirementTypeQuery = 
		"SELECT DISTINCT T1.REQUIREMENT_TYPE as name, T1.REQUIREMENT_TYPE as id\n" +
		"FROM RIODS.REQUIREMENT T1\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "T1.REQUIREMENT_TYPE " +
		ProjectIdColumnHolder + "T1.PROJECT_ID " + 
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
		
	/**
	 * The raw TYPE string is both label and id. A property whose URI is listed in
	 * enumTypesWithDisplayNames gets these strings replaced by localized text when the message
	 * lookup finds one.
	 */
	public static String testScriptTypeQuery = 
		"SELECT DISTINCT T1.TYPE as name, T1.TYPE as id\n" +
		"FROM RIDW.VW_TESTSCRIPT T1\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "T1.TYPE " +
		ProjectIdColumnHolder + "T1.PROJECT_ID " + 
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";
		
	/**
	 * Label is "plan<delimiter>project" and the id is the plan name alone. Its URI fragments are
	 * listed as hierarchical and slash-encoded, so a "/" inside a plan name comes back as "&#47;".
	 */
	public static String testPlanQuery =
		"SELECT DISTINCT CONCAT(CONCAT(A.NAME, '" + ProjectDelimiter + "'),  A.PROJECT_NAME) as name, A.NAME as id\n" +
		"FROM RIDW.VW_TESTPLAN A\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "CONCAT(CONCAT(NAME, '" + ProjectDelimiter + "'),  A.PROJECT_NAME) " +
		ProjectIdColumnHolder + "A.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Derby form of testPlanQuery.
	 */
	public static String derbyTestPlanQuery =
		"SELECT DISTINCT (A.NAME || '" + ProjectDelimiter + "' || A.PROJECT_NAME) as name, A.NAME as id\n" +
		"FROM RIDW.VW_TESTPLAN A\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(NAME || '" + ProjectDelimiter + "' || A.PROJECT_NAME) " +
		ProjectIdColumnHolder + "A.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Story point values serve as both label and id; it is mapped for the request view and the
	 * request history view alike.
	 */
	public static String storyPointsQuery =
		"SELECT DISTINCT A.STORY_POINTS as name, A.STORY_POINTS as id\n" +
		"FROM RIDW.VW_REQUEST A\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "A.STORY_POINTS " + 
		ProjectIdColumnHolder + "A.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Verdict strings serve as both label and id.
	 */
	public static String verdictResultQuery =
		"SELECT DISTINCT A.VERDICT as name, A.VERDICT as id\n" +
		"FROM RIDW.VW_EXECUTION_RESULT A\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "A.VERDICT " +
		ProjectIdColumnHolder + "A.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Collapses statuses into groups: "InProgress" and "Open" become "Unresolved", "Closed"
	 * becomes "Resolved", and any other name passes through. DISTINCT then leaves one "Unresolved"
	 * row even when both source names exist. The id alias is name, so each id is the group label.
	 */
	public static String requestStatusGroupQuery =
			"SELECT DISTINCT (CASE WHEN (A.NAME='InProgress' OR A.NAME='Open') THEN 'Unresolved' ELSE (CASE WHEN A.NAME='Closed' THEN 'Resolved' ELSE A.NAME END) END) as name\n" +
			"FROM RIDW.VW_REQUEST_STATUS A\n" +
			IdColumnHolder + "name " +
			SearchColumnHolder + "(CASE WHEN (A.NAME='InProgress' OR A.NAME='Open') THEN 'Unresolved' ELSE (CASE WHEN A.NAME='Closed' THEN 'Resolved' ELSE A.NAME END) END) " +
			ProjectIdColumnHolder + "A.PROJECT_ID " +
			IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
		
	/**
	 * Carries no ProjectIdColumnHolder or IsNotSoftDeletedFilter, so project IDs and showArchived
	 * never change its result.
	 */
	public static String statusQuery =
		"SELECT DISTINCT A.NAME as name\n" +
		"FROM RIDW.D_STATUS A\n" +
		IdColumnHolder + "name " +
		SearchColumnHolder + "A.NAME ";
		
	/**
	 * Has a soft-delete filter but no project holder, so project IDs passed to
	 * getEnumerationValues are ignored for time codes.
	 */
	public static String timeSheetEntryTimeCodeQuery =
			"SELECT DISTINCT A.NAME as name\n" +
			"FROM RIDW.VW_TIMECODE A\n" +
			IdColumnHolder + "name " +
			SearchColumnHolder + "A.NAME " +
			IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	public static String testResultCategoryQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
			"FROM RIDW.VW_TEST_CATEGORY A\n" +
			"JOIN RIDW.VW_EXECRESULT_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
			"JOIN RIDW.VW_EXECUTION_RESULT C ON B.EXECUTION_RESULT_ID = C.EXECUTION_RESULT_ID\n" +
			IdColumnHolder + "id " +
			SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
			ProjectIdColumnHolder + "C.PROJECT_ID " +
			IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
			
	public static String derbyTestResultCategoryQuery =
		"SELECT DISTINCT(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
		"FROM RIDW.VW_TEST_CATEGORY A\n" +
		"JOIN RIDW.VW_EXECRESULT_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
		"JOIN RIDW.VW_EXECUTION_RESULT C ON B.EXECUTION_RESULT_ID = C.EXECUTION_RESULT_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	public static String testPlanIterationQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TESTPLAN_NAME, '" + rqmCategoryDelimiter + "'), A.ITERATION_NAME), '" + ProjectDelimiter + "'), B.PROJECT_NAME) as name, A.ITERATION_ID as id\n" +
			"FROM RIDW.VW_TESTPLAN_ITERATION_LOOKUP A\n" +
			"JOIN RIDW.VW_TESTPLAN B ON A.TESTPLAN_ID = B.TESTPLAN_ID\n" +
			IdColumnHolder + "id " +
			SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TESTPLAN_NAME, '" + rqmCategoryDelimiter + "'), A.ITERATION_NAME), '" + ProjectDelimiter + "'), B.PROJECT_NAME) " +
			ProjectIdColumnHolder + "B.PROJECT_ID " +
			IsNotSoftDeletedFilter + "B.ISSOFTDELETED = 0";
			
	public static String derbyTestPlanIterationQuery =
		"SELECT DISTINCT (A.TESTPLAN_NAME || '" + rqmCategoryDelimiter + "' || A.ITERATION_NAME || '" + ProjectDelimiter + "' || B.PROJECT_NAME) as name, A.ITERATION_ID as id\n" +
		"FROM RIDW.VW_TESTPLAN_ITERATION_LOOKUP A\n" +
		"JOIN RIDW.VW_TESTPLAN B ON A.TESTPLAN_ID = B.TESTPLAN_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TESTPLAN_NAME || '" + rqmCategoryDelimiter + "' || A.ITERATION_NAME || '" + ProjectDelimiter + "' || B.PROJECT_NAME) " +
		ProjectIdColumnHolder + "B.PROJECT_ID " +
		IsNotSoftDeletedFilter + "B.ISSOFTDELETED = 0";
	
	/**
	 * Only the state is selected and the id alias is name, so each value's id is its state string;
	 * no project or soft-delete holder is present.
	 */
	public static String testPlanObjectiveStateQuery =
		"SELECT DISTINCT A.STATE as name\n" +
		"FROM RICALM.VW_TESTPLAN_OBJECTIVESTATUS A\n" +
		IdColumnHolder + "name " + 
		SearchColumnHolder + "A.NAME ";
			
	/**
	 * Collection types serve as both label and id, filtered by the collection's project and
	 * soft-delete flag.
	 */
	public static String reqCollectionTypeQuery =
		"SELECT DISTINCT T1.COLLECTION_TYPE as name, T1.COLLECTION_TYPE as id\n" +
		"FROM RIDW.VW_REQUIREMENT_COLLECTION T1\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "T1.COLLECTION_TYPE " +
		ProjectIdColumnHolder + "T1.PROJECT_ID " +
		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";	
		
	/**
	 * Test script version of the category label; project comes from script row C.
	 */
	public static String testScriptCategoryQuery =
			"SELECT DISTINCT CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
			"FROM RIDW.VW_TEST_CATEGORY A\n" +
			"JOIN RIDW.VW_TESTSCRIPT_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
			"JOIN RIDW.VW_TESTSCRIPT C ON B.TESTSCRIPT_ID = C.TESTSCRIPT_ID\n" +
			IdColumnHolder + "id " +
			SearchColumnHolder + "CONCAT(CONCAT(CONCAT(CONCAT(A.TERM, '" + rqmCategoryDelimiter + "'), A.VALUE), '" + ProjectDelimiter + "'), C.PROJECT_NAME) " +
			ProjectIdColumnHolder + "C.PROJECT_ID " +
			IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Derby form of testScriptCategoryQuery.
	 */
	public static String derbyTestScriptCategoryQuery =
		"SELECT DISTINCT (A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) as name, A.TEST_CATEGORY_ID as id\n" +
		"FROM RIDW.VW_TEST_CATEGORY A\n" +
		"JOIN RIDW.VW_TESTSCRIPT_CATEGORY_LOOKUP B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n" +
		"JOIN RIDW.VW_TESTSCRIPT C ON B.TESTSCRIPT_ID = C.TESTSCRIPT_ID\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "(A.TERM || '" + rqmCategoryDelimiter + "' || A.VALUE || '" + ProjectDelimiter + "' || C.PROJECT_NAME) " +
		ProjectIdColumnHolder + "C.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Label is "suite<delimiter>project" and the id is the suite name alone; no derby variant is
	 * mapped for it.
	 */
	public static String testSuiteQuery =
		"SELECT DISTINCT CONCAT(CONCAT(A.NAME, '" + ProjectDelimiter + "'),  A.PROJECT_NAME) as name, A.NAME as id\n" +
		"FROM RIDW.VW_TESTSUITE A\n" +
		IdColumnHolder + "id " +
		SearchColumnHolder + "CONCAT(CONCAT(NAME, '" + ProjectDelimiter + "'),  A.PROJECT_NAME) " +
		ProjectIdColumnHolder + "A.PROJECT_ID " +
		IsNotSoftDeletedFilter + "A.ISSOFTDELETED = 0";
	
	/**
	 * Lists verdicts of suite logs that are the current log of some execution record; project and
	 * soft-delete filters apply to that record. With no id or search holder, the id is the verdict
	 * and the search falls back to "A.VERDICT".
	 */
	public static String testSuiteLogCurrentVerdictQuery =
		"SELECT DISTINCT A.VERDICT as name\n" +
		"FROM RIDW.VW_TESTSUITELOG A\n" +
		"JOIN RIDW.VW_TESTSUITE_EXECUTION_RECORD B ON A.TESTSUITELOG_ID = B.CURRENT_SUITELOG_ID\n" + 
	    ProjectIdColumnHolder + "B.PROJECT_ID " +
	    IsNotSoftDeletedFilter + "B.ISSOFTDELETED = 0";
	
	/**
	 * Several keys share one query: the VW_ and D_ names, and the request and request-history
	 * extension keys, point at the same text. Keys without a "DERBY_" twin get no vendor entry in
	 * addEnumerationPropertyWithSQL and use their general query for every vendor.
	 */
	static
	{
		queriesForEnumerations.put("RIDW.VW_ITERATION", iterationQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_ITERATION", derbyIterationQuery);
		queriesForEnumerations.put("RIDW.VW_TEAM", teamQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_TEAM", derbyTeamQuery);
		queriesForEnumerations.put("RIDW.VW_RELEASE", releaseQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_RELEASE", derbyReleaseQuery);
		queriesForEnumerations.put("RIDW.VW_PROJECT", projectQuery);
		queriesForEnumerations.put("RIDW.VW_REQUEST_CATEGORY", categoryQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_REQUEST_CATEGORY", derbyCategoryQuery);
		queriesForEnumerations.put("RIDW.D_ITERATION", iterationQuery);
		queriesForEnumerations.put("DERBY_RIDW.D_ITERATION", derbyIterationQuery);
		queriesForEnumerations.put("RIDW.D_TEAM", teamQuery);
		queriesForEnumerations.put("DERBY_RIDW.D_TEAM", derbyTeamQuery);
		queriesForEnumerations.put("RIDW.D_RELEASE", releaseQuery);
		queriesForEnumerations.put("DERBY_RIDW.D_RELEASE", derbyReleaseQuery);
		queriesForEnumerations.put("RIDW.D_PROJECT", projectQuery);
		queriesForEnumerations.put("RIDW.D_REQUEST_CATEGORY", categoryQuery);
		queriesForEnumerations.put("DERBY_RIDW.D_REQUEST_CATEGORY", derbyCategoryQuery);
		queriesForEnumerations.put("RIDW.D_REQUEST_STATUS", requestStatusGroupQuery);
		queriesForEnumerations.put("RIDW.D_STATUS", statusQuery);
		queriesForEnumerations.put("RICALM.VW_RQRMENT_TYPE", requirementTypeQuery);
		queriesForEnumerations.put("RIDW.VW_TESTSCRIPT_TYPE", testScriptTypeQuery);		
		queriesForEnumerations.put("RIDW.VW_TESTPLAN.NAME", testPlanQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_TESTPLAN.NAME", derbyTestPlanQuery);
		queriesForEnumerations.put("RIDW.VW_REQUEST.STORY_POINTS", storyPointsQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_HISTORY.STORY_POINTS", storyPointsQuery);
		queriesForEnumerations.put("RIDW.VW_EXECUTION_RESULT.VERDICT", verdictResultQuery);
		queriesForEnumerations.put("RIDW.VW_REQUEST.REQUEST_STATUS", requestStatusGroupQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_HISTORY.REQUEST_STATUS", requestStatusGroupQuery);
		queriesForEnumerations.put("RIDW.VW_REQUEST_STATE_HISTORY.REQUEST_STATUS", requestStatusGroupQuery);
		queriesForEnumerations.put("RIDW.VW_REQUEST_STATE_HISTORY.PREV_REQUEST_STATUS", requestStatusGroupQuery);
		queriesForEnumerations.put("RIDW.VW_EXECUTION_WORKITEM.CONFIGURATION_ID", qmConfigurationAttributeQuery);
		queriesForEnumerations.put("RICALM.VW_TIMESHEET_ENTRY.REFERENCE_ID", timeSheetEntryTimeCodeQuery);
		queriesForEnumerations.put("RICALM.VW_TESTPLAN_OBJECTIVESTATUS.STATE", testPlanObjectiveStateQuery);
		queriesForEnumerations.put("RIDW.VW_REQUIREMENT_COLLECTION.COLLECTION_TYPE", reqCollectionTypeQuery);
		queriesForEnumerations.put("RIDW.VW_TESTSUITE_EXECUTION_RECORD.ITERATION_NAME", testPlanIterationQuery);		
		queriesForEnumerations.put("DERBY_RIDW.VW_TESTSUITE_EXECUTION_RECORD.ITERATION_NAME", derbyTestPlanIterationQuery);
		queriesForEnumerations.put("RIDW.VW_EXECUTION_RESULT.ITERATION_NAME", testPlanIterationQuery);
		queriesForEnumerations.put("DERBY_RIDW.VW_EXECUTION_RESULT.ITERATION_NAME", derbyTestPlanIterationQuery);
		queriesForEnumerations.put("RIDW.VW_TESTSUITE_EXECUTION_RECORD.CONFIGURATION_ID", qmConfigurationAttributeQuery);
		queriesForEnumerations.put("RIDW.VW_TESTSUITE.NAME", testSuiteQuery);
		queriesForEnumerations.put("RIDW.VW_TESTSUITE_EXECUTION_RECORD.CURRENT_SUITELOG_ID", testSuiteLogCurrentVerdictQuery);		
		queriesForEnumerations.put("RIDW_VW_TESTCASE_CATEGORY_LOOKUP__link", testCaseCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_TESTCASE_CATEGORY_LOOKUP__link", derbyTestCaseCategoryQuery);
		queriesForEnumerations.put("RIDW_VW_TESTPLAN_CATEGORY_LOOKUP__link", testPlanCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_TESTPLAN_CATEGORY_LOOKUP__link", derbyTestPlanCategoryQuery);
		queriesForEnumerations.put("RIDW_VW_TESTSUITE_CATEGORY_LOOKUP__link", testSuiteCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_TESTSUITE_CATEGORY_LOOKUP__link", derbyTestSuiteCategoryQuery);
		queriesForEnumerations.put("RIDW_VW_EXECWI_CATEGORY_LOOKUP__link", testERCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_EXECWI_CATEGORY_LOOKUP__link", derbyTestERCategoryQuery);
		queriesForEnumerations.put("RIDW_VW_REQUICOL_REQUIREMENT_LOOKUP__link", requirementCollectionQuery);
		queriesForEnumerations.put("RIDW_VW_EXECWORKITEM_ITER_LOOKUP__link", testERIterationQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_EXECWORKITEM_ITER_LOOKUP__link", derbyTestERIterationQuery);
		queriesForEnumerations.put("RIDW_VW_EXECRESULT_CATEGORY_LOOKUP__link", testResultCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_EXECRESULT_CATEGORY_LOOKUP__link", derbyTestResultCategoryQuery);
		queriesForEnumerations.put("RIDW_VW_TESTPLAN_ITERATION_LOOKUP__link", testPlanIterationQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_TESTPLAN_ITERATION_LOOKUP__link", derbyTestPlanIterationQuery);
		queriesForEnumerations.put("RIDW_VW_TESTSCRIPT_CATEGORY_LOOKUP__link", testScriptCategoryQuery);
		queriesForEnumerations.put("DERBY_RIDW_VW_TESTSCRIPT_CATEGORY_LOOKUP__link", derbyTestScriptCategoryQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_TEAM_EXT.TEAM_NAME", teamQuery);
		queriesForEnumerations.put("DERBY_RICALM.VW_RQST_TEAM_EXT.TEAM_NAME", derbyTeamQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_PROJECT_EXT.PROJECT_NAME", projectQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_CATEGORY_EXT.CATEGORY_NAME", categoryQuery);
		queriesForEnumerations.put("DERBY_RICALM.VW_RQST_CATEGORY_EXT.CATEGORY_NAME", derbyCategoryQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_HISTORY_TEAM_EXT.TEAM_NAME", teamQuery);
		queriesForEnumerations.put("DERBY_RICALM.VW_RQST_HISTORY_TEAM_EXT.TEAM_NAME", derbyTeamQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_HISTORY_PROJECT_EXT.PROJECT_NAME", projectQuery);
		queriesForEnumerations.put("RICALM.VW_RQST_HISTORY_CATEGORY_EXT.CATEGORY_NAME", categoryQuery);
		queriesForEnumerations.put("DERBY_RICALM.VW_RQST_HISTORY_CATEGORY_EXT.CATEGORY_NAME", derbyCategoryQuery);
	}

	/**
	 * Created once while the class initializes; with the constructor private, getInstance always
	 * hands out this object, so its two registration maps are shared by every caller.
	 */
	private static DWEnumerationExtension instance = new DWEnumerationExtension();
    

    public static DWEnumerationExtension getInstance() {
        return instance;
    }
    
    private DWEnumerationExtension() {
    }
    
    public boolean populateOnLoad() {
        return false;
    }
    

    /**
     * Only a DwMetaType can qualify, and its table name must appear exactly in one of the two
     * enumeration lists. "RIDW.D_STATUS" qualifies; "RIDW.VW_ITERATION" does not, since it appears
     * only as a key of queriesForEnumerations.
     */
    public boolean isEnumerationType(IMetaType metaType) {
       if (!(metaType instanceof DwMetaType))
           return false;
       DwMetaType dwMetaType = (DwMetaType) metaType;
       if (enumTypesWithProjects.contains(dwMetaType.getDbTableName()) || 
           enumTypesWithoutProjects.contains(dwMetaType.getDbTableName()))
           return true;
       
       return false;
    }
    
    /**
     * Property to registered query. A key's presence is what isEnumerationProperty reports, and
     * lookups depend on IMetaProperty's equals and hashCode.
     */
    private Map<IMetaProperty, String> propertyWithEnumSQL = new HashMap<IMetaProperty, String>();
    /**
     * Property to a map from upper-cased vendor name to vendor query; an entry exists only when
     * addEnumerationPropertyWithSQL found a vendor variant for the key.
     */
    private Map<IMetaProperty, Map<String, String>> propertyWithEnumVendorSQL = new HashMap<IMetaProperty, Map<String, String>>();
    /**
     * Vendor names probed when a key is supplied; each is upper-cased with Locale.ENGLISH and
     * joined to the key with "_".
     */
    static private ArrayList<String> sqlEnumerationVendors = new ArrayList<String>();

    static {
    	//If vendor specific SQL is needed for a particular Enumeration Property, the SQL is in the queriesForEnumerations map prefixed by the vendor name
        //ex. DERBY_RIDW.VW_ITERATION
        sqlEnumerationVendors.add("derby");
    }
   
    /**
     * True only once addEnumerationPropertyWithSQL has stored a general query for the property;
     * vendor variants are never stored without one.
     */
    public boolean isEnumerationProperty(IMetaProperty property) {
        return propertyWithEnumSQL.containsKey(property);
    }
    
    /**
     * Override the default enumeration values with an SQL query that returns the names and ids for the 
     * enumerated values.
     * 
     * The query should contain special phrases called Holders, the holders will be replaced with real values during run time.
     * The holders available are-
     *  IsNotSoftDeletedFilter - Hold a place for a where filter such as 'A.ISSOFTDELETED = 0'. This allows us to hide archived items
     *  IdColumnHolder - Hold place for the idColumn alias indication.
     *  SearchColumnHolder - Hold place for the search filter
     *  ProjectIdColumnHolder - Holder place for the projectIdColumn filter
     *  
     * Each holder takes the text up to the end of the query, so the holders must appear in the order IdColumnHolder,
     * SearchColumnHolder, ProjectIdColumnHolder, IsNotSoftDeletedFilter. The column to search follows the 
     * search holder. If there is no search holder the last word before the 'as name' clause is used.
     *  
     * The query must return the name colum as "name" and the id column must match the alias in the IdColumnHolder
     * .
     * Ex: "SELECT DISTINCT T1.NAME as name, T1.TEST_CATEGORY_ID as id\n" +
       		"FROM RIDW.VW_TEST_CATEGORY T1\n" +
       		IdColumnHolder + "id " +
       		SearchColumnHolder + "T1.NAME" +
       		ProjectIdColumnHolder + "T1.PROJECT_ID" +
       		IsNotSoftDeletedFilter + "T1.ISSOFTDELETED = 0";				
     */
    public void addEnumerationPropertyWithSQL(IMetaProperty property, String sql) {
    	// Passes a null key, so no vendor variant is looked up and only the general query is
    	// stored.
    	addEnumerationPropertyWithSQL(property, sql, null);
    }
    
    /**
     * With key "RIDW.VW_ITERATION", vendor "derby" is tried as "DERBY_RIDW.VW_ITERATION" and
     * derbyIterationQuery is stored under "DERBY". Calling again for the same property replaces
     * the general query and overwrites any vendor entries found for the new key, but vendor
     * entries from an earlier key stay in place if the new key has no variant.
     */
    public void addEnumerationPropertyWithSQL(IMetaProperty property, String sql, String key) {
        propertyWithEnumSQL.put(property, sql);
        if (key != null) {
        	for(String vendor : sqlEnumerationVendors) {
        		String vendorSpecificQuery = queriesForEnumerations.get(vendor.toUpperCase(Locale.ENGLISH).trim() +"_"+ key);
        		if(vendorSpecificQuery != null) {
        			Map<String, String> vendorQuery = propertyWithEnumVendorSQL.get(property);
        			if(vendorQuery == null) {
        				vendorQuery = new HashMap<String, String>();
        				propertyWithEnumVendorSQL.put(property, vendorQuery);
        			}        			
        			vendorQuery.put(vendor.toUpperCase(Locale.ENGLISH).trim(), vendorSpecificQuery);
        		}
        	}
        }
    }
    
    /**
     * Returns null when the owner's metamodel is not a MetaModel or has no endpoint, and when the
     * generated path finds no usable column; otherwise it returns a list, possibly empty. The
     * query is the vendor variant for the endpoint's database, then the registered query, then one
     * built from the property's joins.
     */
    public List<EnumerationValue> getEnumerationValues(DwMetaProperty property, List<String> projectIds, String searchString, 
            boolean showArchived, boolean limitNumberOfResults, BaseRestService service) {
        String idColumn = null;
        String nameColumn = "name";
        String projectNameColumn = "projectname";
        EndpointBean endpointBean = null;
        if (((IMetaType) property.getOwner()).getMetaModel() instanceof MetaModel ) {
            MetaModel owner = (MetaModel) ((IMetaType) property.getOwner()).getMetaModel();
            endpointBean = owner.getMetamodelType().getEndpoint();
        }
        if (endpointBean == null)
            return null;
        
        List<EnumerationValue> enumerationValues = null;

		boolean hasDisplayName = false;
		// Exact URI match here, while the slash check below matches fragments by substring.
		if (enumTypesWithDisplayNames.contains(property.getURI()))
			hasDisplayName = true;
		
		boolean encodeSlashes = false;
		if(property.getURI() != null) {
			for (String type : enumTypesEncodeSlashes) {
				if (property.getURI().contains(type)) {
					encodeSlashes = true;
					break;
				}
			}
		}
        
        //If we have a SQL query for this property then use it
        String sql = null;
        // The endpoint's vendor name is upper-cased and trimmed the same way the keys were built
        // at registration, so " derby " finds the "DERBY" entry. A null vendor name would fail on
        // toUpperCase.
        if(propertyWithEnumVendorSQL.containsKey(property)) {
        	String dbVendor = endpointBean.getDatabaseVendorName().toUpperCase(Locale.ENGLISH).trim();
        	Map<String, String> vendorQuery = propertyWithEnumVendorSQL.get(property);
        	sql = vendorQuery.get(dbVendor);
        }
        if(sql == null)
        	sql = propertyWithEnumSQL.get(property);
        
        // Generated path, used when neither a vendor nor a general query was registered: the query
        // selects the id column, table.NAME and, for project-scoped tables, table.PROJECT_NAME.
        if(sql == null) { //Generate sql using default join
            String column = null;
            //Find Id column from joins
            DwMetaType dwMetaType = (DwMetaType) property.getType();
            // Each join is an array of qualified column names. The first one whose part before the
            // last dot equals the type's table name becomes the id column; for example an entry
            // "RIDW.VW_REQUEST_STATE.REQUEST_STATE_ID" matches the table "RIDW.VW_REQUEST_STATE".
            for (String[] join : property.getJoins()) {
            	for(String c : join) {
                    int ix = c.lastIndexOf(".");
                    if (ix > 0)
                    {
                        if (c.substring(0, ix).equals(dwMetaType.getDbTableName()))
                        {
                        	column = c;
                            break;
                        }
                    }
            	}
            	if(column != null)
            		break;
            }
            // With no matching join column, or a type listed in neither enumeration list, no
            // values can be produced and null is returned.
            if (column == null)
                return null;
            else if (!isEnumerationType(dwMetaType))
                return null;
            
            int ix = column.lastIndexOf(".");
            if (ix <= 0)
                return null;
           
            String table = column.substring(0, ix);
            String tableColumn = table + _name;

            String projectColumn = table + _projectName;

            // Aliases map the id column to "id", table.NAME to "name" and, for project-scoped
            // tables, table.PROJECT_NAME to "projectname", which is the column the row callback
            // reads the project name from.
            Map<String, String> selectedAliasMap = new HashMap<String, String>();
            
            selectedAliasMap.put(column, "id");
            selectedAliasMap.put(tableColumn, nameColumn);
            if(enumTypesWithProjects.contains(dwMetaType.getDbTableName()))
            	selectedAliasMap.put(projectColumn, projectNameColumn);
            
            sql = SqlUtils.getSQL(table, selectedAliasMap);
            
            //Now create filters
            StringBuilder whereStr = new StringBuilder();
            // The project filter is added only for tables in enumTypesWithProjects; for other
            // tables the given project IDs are ignored.
            if (projectIds != null && enumTypesWithProjects.contains(dwMetaType.getDbTableName())) {
            	appendProjectFilter(whereStr, table + ".PROJECT_ID", projectIds);
            }
            // The search runs on table.NAME; appendSearchString adds " AND " itself when a project
            // filter is already in whereStr.
            appendSearchString(whereStr, searchString, tableColumn);
            if (whereStr.length() > 0)
                sql += "\nWHERE " + whereStr;

            FileUtils.debug("sql:\n" + sql);
            
            // idColumn is passed as null, so the row callback uses each row's name value as its
            // id.
            enumerationValues = getEnumerationValues(endpointBean, null, nameColumn, projectNameColumn, sql, service, hasDisplayName, limitNumberOfResults, encodeSlashes);
            FileUtils.debug("enumerationValues: " + enumerationValues.size() + ",\t\t\"" + dwMetaType.getURI() + "\",");
        } else {
        	// Holder path: the holders are removed from the end of the query backwards, the text
        	// after each one is kept as a clause, and the query is cut at each holder in turn.
        	// When showArchived is true the soft-delete clause is dropped rather than applied.
        	StringBuilder whereStr = new StringBuilder();
            //Add where for IsNotSoftDeletedFilter
            if (sql.indexOf(IsNotSoftDeletedFilter) > -1) {
            	
            	if(!showArchived) {
                	//Save the where clause
                	int index = sql.indexOf(IsNotSoftDeletedFilter) + IsNotSoftDeletedFilter.length();
                	if(index < sql.length()) {
	                	String filter = sql.substring(index).trim();
	                    whereStr.append(filter);
                	}
                }
            	
            	//Remove from the sql and holder
            	sql = sql.substring(0, sql.indexOf(IsNotSoftDeletedFilter));
            }
            //Add where for projectIds
            StringBuilder whereStrProjects = new StringBuilder();
            // The project holder is cut even when no project IDs are given; a filter is built only
            // from a non-empty list, naming the column that follows the holder.
            if (sql.indexOf(ProjectIdColumnHolder) > -1) {

            	if(projectIds != null && !projectIds.isEmpty()) {
            	
            		int index = sql.indexOf(ProjectIdColumnHolder) + ProjectIdColumnHolder.length();
                	
                	if(index < sql.length()) {
	                	String filter = sql.substring(index).trim();
	                	appendProjectFilter(whereStrProjects, filter, projectIds);
                	}
            	}
            	
            	sql = sql.substring(0, sql.indexOf(ProjectIdColumnHolder));
            }
            //Append search string
            String nameTableColumn = null;
            // The text after the search holder is the expression to match; when the holder is
            // absent, the last space-separated word before "as name" is used, so a query without a
            // lower-case "as name" phrase cannot take this path.
            if (sql.indexOf(SearchColumnHolder) > -1) {
            	
            	int index = sql.indexOf(SearchColumnHolder) + SearchColumnHolder.length();
            	
            	if(index < sql.length()) {
                	nameTableColumn = sql.substring(index).trim();
            	}
            	
            	sql = sql.substring(0, sql.indexOf(SearchColumnHolder));
            } else {
            	nameTableColumn = sql.substring(0, sql.toLowerCase(Locale.ENGLISH).indexOf("as name")).trim();
            	nameTableColumn = nameTableColumn.substring(nameTableColumn.lastIndexOf(" ") + 1);
            }
            //Set the id
            if (sql.indexOf(IdColumnHolder) > -1) {
            	
            	int index = sql.indexOf(IdColumnHolder) + IdColumnHolder.length();
            	
            	if(index < sql.length()) {
                	idColumn = sql.substring(index).trim();
            	}
            	
            	sql = sql.substring(0, sql.indexOf(IdColumnHolder));
            }

            StringBuilder whereStrSearchString = new StringBuilder();
            appendSearchString(whereStrSearchString, searchString, nameTableColumn);

        	// For teamQuery with showArchived false, project "4" and search "qa", the result is "
        	// WHERE T1.ISSOFTDELETED = 0 AND ( T1.PROJECT_ID=4)  AND ( LOWER(<label expression>)
        	// LIKE 'qa%' )". " AND " starts the clause instead when the query already has "WHERE
        	// ".
        	StringBuilder finalWhereStr = new StringBuilder();
        	//Add WHERE
            if (whereStr.length() > 0 || whereStrProjects.length() > 0 || whereStrSearchString.length() > 0) {
            	// The test looks for "WHERE " with a trailing space anywhere in the upper-cased
            	// query, so the existing "WHERE T1.NAME <> ' '" in the category queries leads to "
            	// AND ".
            	if (sql.toUpperCase(Locale.ENGLISH).indexOf("WHERE ") == -1) {
                	finalWhereStr.append(" WHERE ");
                } else {
                	finalWhereStr.append(" AND ");
                }
            }

            finalWhereStr.append(whereStr); //Append IsNotSoftDeleted filters          
            if(whereStrProjects.length() > 0) { //Append Project filters
            	if(whereStr.length() > 0)//Add AND
            		finalWhereStr.append(" AND ");
            	finalWhereStr.append(whereStrProjects);
            }
            if(whereStrSearchString.length() > 0) { //Append search filters
            	if(whereStr.length() > 0 || whereStrProjects.length() > 0) //Add AND
            		finalWhereStr.append(" AND ");
            	finalWhereStr.append(whereStrSearchString);
            }

            // The filters must precede ORDER BY, so they are inserted at the first "ORDER BY"
            // found without regard to case; queries without one get them appended at the end,
            // after the newline or space the holder cut left behind.
            if(finalWhereStr.length() > 0) { //only insert WHERE and filters if there are filters
	            //Find the order by index
	            int orderByIndex = sql.toUpperCase(Locale.ENGLISH).indexOf("ORDER BY"); //will return -1 if not found
	            if(orderByIndex > -1) {
	            	StringBuilder sqlBuilder = new StringBuilder(sql.toUpperCase(Locale.ENGLISH));
	            	sqlBuilder.insert(orderByIndex, finalWhereStr + " ");
	            	sql = sqlBuilder.toString();
	            } else {
	            	sql += finalWhereStr;
	            }
            }
            
            enumerationValues = getEnumerationValues(endpointBean, idColumn, nameColumn, null, sql, service, hasDisplayName, limitNumberOfResults, encodeSlashes);
        }
      
        
        return enumerationValues;
    }
    
    /**
     * For IDs "3" and "7" and column "T1.PROJECT_ID" this appends "( T1.PROJECT_ID=3 OR
     * T1.PROJECT_ID=7) ", each ID passed through SanitizeUtil as an Integer value. The holder path
     * calls it only with a non-empty list.
     */
    private void appendProjectFilter(StringBuilder whereStr, String fullProjectIdColumn, List<String> projectIds) {

    	int i = 0;
    	whereStr.append("( ");
    	for (String  projectId : projectIds) {
    		String sanitizedString = null;
    		if(i > 0)
    			whereStr.append(" OR ");
    		sanitizedString = SanitizeUtil.sanitizeSqlValue(projectId, SanitizeUtil.SanitizeValueType.Integer);
    		whereStr.append(fullProjectIdColumn).append("=").append(sanitizedString);
    		i ++;
    	}
    	whereStr.append(") ");
    }
    
    /**
     * Appends "( LOWER(column) LIKE 'pattern' )" using the pattern from parseSearchString,
     * preceded by " AND " when whereStr already has text. It adds nothing when the column is null
     * or the search string yields no pattern.
     */
    private void appendSearchString(StringBuilder whereStr, String searchString, String tableColumn) {
    	
    	if(tableColumn == null) 
    		return;
    	
    	searchString = parseSearchString(searchString);
        if (searchString != null) {
        	if(whereStr.length() > 0) {
        		whereStr.append( " AND ");
        	}
        	whereStr.append("( " + "LOWER(").append(tableColumn).append(") LIKE '").append(searchString).append("'").append(" )");
        }
    }
    
 /**
  * Runs the query and converts rows through a callback; names and ids persist across rows so
  * repeated labels can be numbered, and the returned list holds the rows the callback accepted.
  */
 private List<EnumerationValue> getEnumerationValues(EndpointBean endpointBean, final String idColumn, final String nameColumn, final String projectName,
        final String sql, BaseRestService service, final boolean hasDisplayName, final boolean limitNumberOfResults, final boolean encodeSlashes) {
       
	    final List<EnumerationValue> enumerationValues = new ArrayList<EnumerationValue>();
	    final List<String> names = new ArrayList<String>();
	    final Map<String, Integer> ids = new HashMap<String, Integer>();
	    SqlUtils.QueryResultCallBack callback = new SqlUtils.QueryResultCallBack() {
	        @Override
	        public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {

	            String nameValue = (String) oneResult.get(nameColumn);
	            String idValue = (idColumn == null) ? nameValue : (String) oneResult.get(idColumn);
	            String parentId = (String) oneResult.get("parentid");
	            
	            String newNameValue = null;
	            // Null, blank and "Info not available" labels, checked case-insensitively as a
	            // prefix, are skipped and never reach the list.
	            if(nameValue == null || nameValue.equalsIgnoreCase("Info not available") ||
	            		nameValue.toLowerCase(Locale.ENGLISH).startsWith("info not available") ||
	            		nameValue.trim().length() == 0)
	            	return false;
	            
	            //if the name is not unique and the id is not an integer ignore. 
	            if (names.contains(nameValue))
	            {
	            	//If Id is not integer then ignore entry, the first entry will be used
	            	try {
	                	// A repeated label is kept only when its id parses as an integer;
	                	// otherwise the row is dropped and the first row with that label stands.
	                	Integer.parseInt(idValue);
	                } catch(Exception e) {
	                	return false;
	                }
	            	
	            	// ids counts repeats per label: rows labelled "Beta" with integer ids 5, 9 and
	            	// 12 become "Beta", "Beta (2)" and "Beta (3)".
	            	Integer value = ids.get(nameValue);
	            	if(value == null)
	            		//First instance of this name is already in the list, so start numbering from 2
	            		value = new Integer(2);
	            	else
	            		value = value.intValue() + 1;
	            	
	            	newNameValue = nameValue + " (" + value + ")";
	            	ids.put(nameValue, value);
	            }
	            else
	                names.add(nameValue);
	            
	            if(newNameValue != null)
	            	nameValue = newNameValue;
	  
	            String projectNameValue = (String) oneResult.get(projectName);
	            if (idValue != null) {
	            	// The message key is the database name, with any " (n)" suffix already added.
	            	// The lookup runs before slash encoding, so the key never contains "&#47;". A
	            	// null result keeps the database name.
	            	if(hasDisplayName) {
			            String displayName = DWMetaModelMessages.getClientString(nameValue, MetamodelService.getLocale(ServletThreadContext.getCurrent().getServletRequest()));	
			            if(displayName != null)
			            	nameValue = displayName;
	            	}
	            	// Every "/" becomes "&#47;", so "Release 1/2" is shown as "Release 1&#47;2".
	            	// Each fragment in enumTypesEncodeSlashes also appears in enumTypesHierchical,
	            	// whose values use separators. Encoding keeps a slash inside a name apart from
	            	// those separators.
	            	if(encodeSlashes) {
	            		if(nameValue.contains("/")) {
	            			nameValue = nameValue.replace("/","&#47;");
	            		}
	            	}
	            	EnumerationValue enumValue = new EnumerationValue(nameValue, idValue, null, projectNameValue, parentId);
	                //  Add additional properties as defined by the following syntax:
	                // <columnID>:<propertyName>
	                // * ex: "name1:name"
	                String[] extraProperties = {"name1:name", "name2:project"};
	                // Copies result column name1 to property "name" and name2 to "project" when
	                // they are non-null; only the iteration queries select these columns.
	                String[] extraPropertyNames = extraProperties;
	              
					for (String prop : extraPropertyNames)
	                {
	                	String[] parts = prop.split(":");
	                	String colName = parts[0];
	                	String atrName = parts[1];
	                	String value = (String) oneResult.get(colName);
	                	if(value != null)
	                		enumValue.properties.put(atrName, value);
	                }
                	// The value is added and true returned only for rows with a non-null id; rows
                	// rejected anywhere above return false and add nothing.
                	enumerationValues.add(enumValue);
                	return true;
	            }                
	            return false;
	        }};
	        SqlUtils.simpleSqlExecute(endpointBean, sql, callback, limitNumberOfResults, service);
        
        return enumerationValues;
    }

    
    
       
    /**
     * Lists users from RIDW.VW_RESOURCE, with a full-name search when a pattern results and only
     * non-archived rows unless showArchived is true, ordered by name and run with result limiting
     * on. The aliases match the column names the callback reads.
     */
    public List<IUser> getUsers(EndpointBean endpoint, String searchString, 
    		boolean showArchived, BaseRestService service) {
    	StringBuilder sql = new StringBuilder("SELECT RIDW.VW_RESOURCE.RESOURCE_ID AS resourceid, RIDW.VW_RESOURCE.ISSOFTDELETED AS isarchived, ");      
        sql.append("RIDW.VW_RESOURCE.NAME AS userid, RIDW.VW_RESOURCE.FULL_NAME AS name, RIDW.VW_RESOURCE.REFERENCE_ID AS mbox\n");
        sql.append("FROM RIDW.VW_RESOURCE");
        
        searchString = parseSearchString(searchString);
        if (searchString != null) {
            searchString = "LOWER(RIDW.VW_RESOURCE.FULL_NAME) LIKE '" + searchString + "'";
            sql.append("\nWHERE ").append(searchString);
        }
        if (!showArchived) {
            if (sql.indexOf("WHERE ") > -1)
                sql.append(" AND ");
            else
                sql.append("\nWHERE ");
            sql.append("RIDW.VW_RESOURCE.ISSOFTDELETED=0");
        }
        
        sql.append("\nORDER BY name");
    
        final List<IUser> list = new ArrayList<IUser>();
        SqlUtils.QueryResultCallBack callback = new SqlUtils.QueryResultCallBack() {
            @Override
            public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
                // Rows without a REFERENCE_ID value, read as "mbox", are skipped.
                String mboxValue = (String) oneResult.get("mbox");
                if (mboxValue == null || mboxValue == null)
                    return false;
                int arch = 0;
                // Integer.parseInt throws NumberFormatException for null as well as non-numeric
                // text, so both leave arch at 0 and the user counts as not archived.
                try { arch = Integer.parseInt((String) oneResult.get("isarchived")); } catch (NumberFormatException e) { }
                IUser user = new User( (String) oneResult.get("resourceid"),
                		(String) oneResult.get("userid"), 
                		(String) oneResult.get("name"), 
                        mboxValue, 
                        arch != 0);
                list.add(user);
                return true;
            }};
        SqlUtils.simpleSqlExecute(endpoint, sql.toString(), callback, true, service);
	   
	   return list;
    }
    
    /**
     * Looks up users by resource id, returning an empty list without querying when no IDs are
     * given. IDs "12" and "40" give "WHERE (RIDW.VW_RESOURCE.RESOURCE_ID = 12 OR
     * RIDW.VW_RESOURCE.RESOURCE_ID = 40)". No archive filter applies, so archived users come back
     * with their archived flag set.
     */
    public List<IUser> resolveUsers(EndpointBean endpoint, String[] userResourceIds, BaseRestService service) {
    	if(userResourceIds == null || userResourceIds.length < 1)
    		return Collections.emptyList();
    	StringBuilder sql = new StringBuilder("SELECT RIDW.VW_RESOURCE.RESOURCE_ID AS resourceid, RIDW.VW_RESOURCE.ISSOFTDELETED AS isarchived, ");      
        sql.append("RIDW.VW_RESOURCE.NAME AS userid, RIDW.VW_RESOURCE.FULL_NAME AS name, RIDW.VW_RESOURCE.REFERENCE_ID AS mbox\n");
        sql.append("FROM RIDW.VW_RESOURCE");
        
    	if(userResourceIds.length != 1) {
	    	StringBuilder condition = new StringBuilder("\nWHERE ("); 
	    	for(int i = 0; i < userResourceIds.length; i++) {
	    		if(i != 0)
	    			condition.append(" OR ");
	    		condition.append("RIDW.VW_RESOURCE.RESOURCE_ID = ").append(SanitizeUtil.sanitizeSqlValue(userResourceIds[i], SanitizeUtil.SanitizeValueType.Integer));
	    	}
	    	
	    	condition.append(")");
	    	sql.append(condition);
    	} else { //with a single id the branch above would place an extra set of parenthesis around the single statement.
    		sql.append("\nWHERE RIDW.VW_RESOURCE.RESOURCE_ID = ").append(SanitizeUtil.sanitizeSqlValue(userResourceIds[0], SanitizeUtil.SanitizeValueType.Integer));
    	}
        
        sql.append("\nORDER BY name");
    
        final List<IUser> list = new ArrayList<IUser>();
        SqlUtils.QueryResultCallBack callback = new SqlUtils.QueryResultCallBack() {
            @Override
            public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
                String mboxValue = (String) oneResult.get("mbox");
                if (mboxValue == null || mboxValue == null)
                    return false;
                int arch = 0;
                try { arch = Integer.parseInt((String) oneResult.get("isarchived")); } catch (NumberFormatException e) { }
                IUser user = new User( (String) oneResult.get("resourceid"),
                		(String) oneResult.get("userid"), 
                		(String) oneResult.get("name"), 
                        mboxValue, 
                        arch != 0);
                list.add(user);
                return true;
            }};
        SqlUtils.simpleSqlExecute(endpoint, sql.toString(), callback, true, service);
	   
	   return list;
    }
    
    
    
    /**
     * "ab**c*" collapses to "ab*c*", loses its trailing star to become "ab*c", turns into "ab%c"
     * and ends as "ab%c%". A quote is doubled, so "x'y" gives "x''y%". Null, blank, "*" and runs
     * such as "***" all return null, meaning no search filter.
     */
    private String parseSearchString(String searchString) {
        if (searchString == null )
        	return null;
        if (searchString.trim().length() <= 0 )
        	return null;
        if(searchString.equals("*"))
        	return null;
        
        // Repeated stars are collapsed first so that a string made only of stars reduces to "*"
        // and is caught by the next check.
        while(searchString.indexOf("**") > -1)
        	searchString = searchString.replace("**", "*");
        
        if(searchString.equals("*"))
        	return null;
        
        if (searchString.endsWith("*") && searchString.length() > 1) 
        {
        	searchString = searchString.substring(0, searchString.length() - 1);
        }
        searchString = searchString.replace("'", "''").replace("*", "%");
        searchString += "%";
        return searchString;
    }

    /**
     * Lists every non-soft-deleted project as an IProject, sorted by name and class name, without
     * result limiting; rows whose id is null or "-1" are skipped.
     */
    public List<IProject > getUserProjects(EndpointBean endpoint, UserAccountBean user, BaseRestService service) {
        final List<IProject> list = new ArrayList<IProject>();
        StringBuilder sql = new StringBuilder("SELECT DISTINCT RIDW.VW_PROJECT.NAME AS name, RIDW.VW_PROJECT.PROJECT_CLASS_NAME AS className, RIDW.VW_PROJECT.PROJECT_ID AS id\n");
        sql.append("FROM RIDW.VW_PROJECT\n");
        sql.append("WHERE RIDW.VW_PROJECT.ISSOFTDELETED = 0\n");
        sql.append("ORDER BY name, className\n");
     
        SqlUtils.QueryResultCallBack callback = new SqlUtils.QueryResultCallBack() {
            @Override
            public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
                String idValue = (String) oneResult.get("id");
                if (idValue == null  || idValue.equals("-1") )
                    return false;
                IProject project = new Project( idValue,
                		(String) oneResult.get("name"), 
                		(String) oneResult.get("classname"));
                list.add(project);
                return true;
            }};
        SqlUtils.simpleSqlExecute(endpoint, sql.toString(), callback, false, service);
        return list;
    }

    /**
     * Returns project memberships, then team memberships, for the user's mbox, both added to one
     * list by two queries run in that order; an empty list is returned without querying when the
     * mbox is null or empty.
     */
    public List<IAccessContext > getUserAccessContexts(EndpointBean endpoint, UserAccountBean user, BaseRestService service) {
        String mbox = user.getUserMbox();
        if (mbox == null || mbox.isEmpty())
        	return Collections.emptyList();

        // The mbox is wrapped in quotes with inner quotes doubled, so a value "a'b" is written as
        // 'a''b' in both queries.
        mbox = "'" + mbox.replace("'", "''") + "'";

        // project memberships first, then team memberships
        final List<IAccessContext> list = new ArrayList<IAccessContext>();
                
        StringBuilder sql = new StringBuilder("SELECT L.PROJECT_ID AS id\n");
        sql.append("FROM RIDW.VW_PROJECT_RESOURCE_LOOKUP L JOIN RIDW.VW_RESOURCE R ON R.RESOURCE_ID = L.RESOURCE_ID\n");
        sql.append("WHERE R.REFERENCE_ID = ").append(mbox).append("\n");

        SqlUtils.QueryResultCallBack callback = new SqlUtils.QueryResultCallBack() {
            @Override
            public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
                String idValue = (String) oneResult.get("id");
                if (idValue == null || idValue.equals("-1") )
                    return false;
                IAccessContext context = new AccessContext(idValue, "Project");
                list.add(context);
                return true;
            }};
        SqlUtils.simpleSqlExecute(endpoint, sql.toString(), callback, false, service);
        
        // The second query reuses the same list, so team contexts follow the project contexts; ids
        // "-1" and null are skipped here too.
        sql = new StringBuilder("SELECT L.TEAM_ID AS id\n");
        sql.append("FROM RIDW.VW_TEAM_RESOURCE_LOOKUP L JOIN RIDW.VW_RESOURCE R ON R.RESOURCE_ID = L.RESOURCE_ID\n");
        sql.append("WHERE R.REFERENCE_ID = ").append(mbox).append("\n");

        callback = new SqlUtils.QueryResultCallBack() {
            @Override
            public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
                String idValue = (String) oneResult.get("id");
                if (idValue == null || idValue.equals("-1") )
                    return false;
                IAccessContext context = new AccessContext(idValue, "Team");
                list.add(context);
                return true;
            }};
        SqlUtils.simpleSqlExecute(endpoint, sql.toString(), callback, false, service);
        
       return list;
    }
}
