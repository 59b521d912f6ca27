/*
 * Builds and tunes a data-warehouse metamodel for reporting. Table-backed types are sorted into
 * metamodel groups by name rules and flagged primary or hidden. Each type gets its name, URL,
 * reference-id and key properties, and custom attributes found by querying the warehouse are added
 * to it. An instance runs updateProgrammatically for its own metamodel URI: the CM utilities model
 * reads attribute definitions and falls back to scanning extension views, the RM model reads
 * requirement attribute definitions, and the QM model reads test categories. The public static
 * methods then post-process a whole map of metamodels, adding links, mirrored property copies,
 * enumerations, multi-value separators and display-name conflicts. Almost all state is static and
 * shared by every instance: the constructor fills the datatype-to-extension-table maps the CM path
 * reads, and the CM path fills the multi-value map that updateMultivalueStringProperties reads
 * afterwards.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty.EnumPropertyKind;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty.PropertyConflict;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.IQueryResults.QueryResultsEntry;
import com.ibm.team.integration.reporting.data.query.IQueryResults.QueryResultsList;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.D2rqClass;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.D2rqProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaProperty.LinkTypeInfo;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaType;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.DWMetaModelMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Instance state is only the ontology URI and name passed to the constructor. Every lookup table
 * below is static, so all instances read and write the same maps.
 */
public class Rational_DWExtension extends AbstractSQLExtension {

	/**
	 * Enumeration view joined in the single-valued string extension query of
	 * addExtensionProperties, where an extension VAL is matched against its EXTERNAL_ID within the
	 * same project.
	 */
	private static String requestEnumTable = "RICALM.VW_RQST_ENUMERATION";//$NON-NLS-1$
	private static Logger logger = Logger.getLogger(Rational_DWExtension.class.getName());
	/**
	 * Public list filled once at class load. Its entries use the TABLE_COLUMN__ref form without a
	 * metamodel prefix, unlike most property URIs in this class.
	 */
	public static List <String> haveUserNameProperty = new ArrayList<String>(3);
	static {
		haveUserNameProperty.add("RIDW_VW_REQUIREMENT_REVISION_HIST_RESOURCE_ID__ref");//$NON-NLS-1$
		haveUserNameProperty.add("RIDW_VW_TIMESHEET_ENTRY_OWNER_ID__ref");//$NON-NLS-1$
		haveUserNameProperty.add("RIDW_VW_PROJECT_PROJECT_MANAGER__ref");//$NON-NLS-1$
		haveUserNameProperty.add("RIDW_VW_PROGRAM_PROGRAM_MANAGER__ref");//$NON-NLS-1$
	}
	
	/**
	 * Keyed by the name of the type a reference points to. The value is a substring searched for
	 * in the attribute URIs of the referring type to find the column that holds the readable name.
	 * processReferencesAndAttributesAsEnumerations uses it. For example, a __ref to RIDW.VW_TEAM
	 * makes the first attribute whose URI contains TEAM_NAME an enumeration.
	 */
	private static Map<String, String> referencesAsEnumerations;
	static {
		referencesAsEnumerations = new HashMap<String, String>();
		referencesAsEnumerations.put("RIDW.VW_ITERATION", "ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencesAsEnumerations.put("RIDW.VW_TEAM", "TEAM_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencesAsEnumerations.put("RIDW.VW_RELEASE", "RELEASE_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencesAsEnumerations.put("RIDW.VW_PROJECT", "PROJECT_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencesAsEnumerations.put("RIDW.VW_REQUEST_CATEGORY", "REQUEST_CATEGORY_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencesAsEnumerations.put("RICALM.VW_RQST_HISTORY", "REQUEST_CATEGORY_NAME");//$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Explicit reference-to-name-attribute pairs, consulted before the substring search above.
	 * They are needed where one type has several candidates. For example, a requirement has both
	 * ACTUAL_ITERATION_NAME and PLANNED_ITERATION_NAME, and both contain ITERATION_NAME, so the
	 * plain scan would pick whichever is listed first for both references.
	 */
	private static Map<String, String> referencePropToNameProp;
	static {
		referencePropToNameProp= new HashMap<String, String>();
		referencePropToNameProp.put("RM/RIDW_VW_REQUIREMENT_COLLECTION_ACTUAL_ITERATION_ID__ref", "RM/RIDW.VW_REQUIREMENT_COLLECTION.ACTUAL_ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("RM/RIDW_VW_REQUIREMENT_COLLECTION_PLANNED_ITERATION_ID__ref", "RM/RIDW.VW_REQUIREMENT_COLLECTION.PLANNED_ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("RM/RIDW_VW_REQUIREMENT_ACTUAL_ITERATION_ID__ref", "RM/RIDW.VW_REQUIREMENT.ACTUAL_ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("RM/RIDW_VW_REQUIREMENT_PLANNED_ITERATION_ID__ref", "RM/RIDW.VW_REQUIREMENT.PLANNED_ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RIDW_VW_REQUEST_RELEASE_ID__ref", "CM/RIDW.VW_REQUEST.FOUND_IN_RELEASE_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RICALM_VW_RQST_HISTORY_RELEASE_ID__ref", "CM/RICALM.VW_RQST_HISTORY.FOUND_IN_RELEASE_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RICALM_VW_RQST_HISTORY_ITERATION_ID__ref", "CM/RICALM.VW_RQST_HISTORY.ITERATION_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RICALM_VW_RQST_HISTORY_FIXEDINRELEASE_ID__ref", "CM/RICALM.VW_RQST_HISTORY.FIXED_IN_RELEASE_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RIDW_VW_REQUEST_FIXEDINRELEASE_ID__ref", "CM/RIDW.VW_REQUEST.FIXED_IN_RELEASE_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		referencePropToNameProp.put("CM/RICALM_VW_RQST_HISTORY_REQUEST_RESOLUTION_ID__ref", "CM/RICALM.VW_RQST_HISTORY.REQUEST_RESOLUTION");//$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Full attribute URI mapped to the key of a predefined enumeration query in
	 * DWEnumerationExtension.queriesForEnumerations. Several attributes share one query. For
	 * example, the request history, state history and previous-state status columns all reuse the
	 * RIDW.VW_REQUEST.REQUEST_STATUS query.
	 */
	private static Map<String, String> attributesAsEnumerations;
	static {
		attributesAsEnumerations = new HashMap<String, String>();
		attributesAsEnumerations.put("RM/RIDW.VW_REQUIREMENT.REQUIREMENT_TYPE", "RICALM.VW_RQRMENT_TYPE");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSCRIPT.TYPE", "RIDW.VW_TESTSCRIPT_TYPE");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTPLAN.NAME", "RIDW.VW_TESTPLAN.NAME");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RIDW.VW_REQUEST.STORY_POINTS", "RIDW.VW_REQUEST.STORY_POINTS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RICALM.VW_RQST_HISTORY.STORY_POINTS", "RIDW.VW_REQUEST.STORY_POINTS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_EXECUTION_RESULT.VERDICT", "RIDW.VW_EXECUTION_RESULT.VERDICT");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_EXECUTION_WORKITEM.CURRENT_RESULT_VERDICT", "RIDW.VW_EXECUTION_RESULT.VERDICT");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_EXECUTION_WORKITEM.TESTPLAN_NAME", "RIDW.VW_TESTPLAN.NAME");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RIDW.VW_REQUEST.REQUEST_STATUS", "RIDW.VW_REQUEST.REQUEST_STATUS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RICALM.VW_RQST_HISTORY.REQUEST_STATUS", "RIDW.VW_REQUEST.REQUEST_STATUS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RIDW.VW_REQUEST_STATE_HISTORY.REQUEST_STATUS", "RIDW.VW_REQUEST.REQUEST_STATUS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("CM/RIDW.VW_REQUEST_STATE_HISTORY.PREV_REQUEST_STATUS", "RIDW.VW_REQUEST.REQUEST_STATUS");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_EXECUTION_WORKITEM.CONFIGURATION_ID", "RIDW.VW_EXECUTION_WORKITEM.CONFIGURATION_ID");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("UTILITIES_CM/RICALM.VW_TIMESHEET_ENTRY.REFERENCE_ID", "RICALM.VW_TIMESHEET_ENTRY.REFERENCE_ID");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("UTILITIES_QM/RICALM.VW_TESTPLAN_OBJECTIVESTATUS.STATE", "RICALM.VW_TESTPLAN_OBJECTIVESTATUS.STATE");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("RM/RIDW.VW_REQUIREMENT_COLLECTION.COLLECTION_TYPE", "RIDW.VW_REQUIREMENT_COLLECTION.COLLECTION_TYPE");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.CONFIGURATION_ID", "RIDW.VW_TESTSUITE_EXECUTION_RECORD.CONFIGURATION_ID");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.TESTPLAN_NAME", "RIDW.VW_TESTPLAN.NAME");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.TESTSUITE_NAME", "RIDW.VW_TESTSUITE.NAME");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.ITERATION_NAME", "RIDW.VW_TESTSUITE_EXECUTION_RECORD.ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD.CURRENT_SUITELOG_ID", "RIDW.VW_TESTSUITE_EXECUTION_RECORD.CURRENT_SUITELOG_ID");//$NON-NLS-1$ //$NON-NLS-2$
		attributesAsEnumerations.put("QM/RIDW.VW_EXECUTION_RESULT.ITERATION_NAME", "RIDW.VW_EXECUTION_RESULT.ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Type URI mapped to the link property URIs that processRelationshipsAsEnumerations flags as
	 * relationship-as-attribute and backs with an enumeration query keyed by the property name.
	 * The requirement and execution work item entries are the new names given in
	 * renamedProperties, not the source names.
	 */
	private static Map<String, String[]> relationshipsAsEnumerations;
	static {
		relationshipsAsEnumerations = new HashMap<String, String[]>(); 
		relationshipsAsEnumerations.put("QM/RIDW.VW_TESTCASE", new String[] {"QM/RIDW_VW_TESTCASE_CATEGORY_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("QM/RIDW.VW_TESTPLAN", new String[] {"UTILITIES_QM/RIDW_VW_TESTPLAN_CATEGORY_LOOKUP__link","QM/RIDW_VW_TESTPLAN_ITERATION_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("QM/RIDW.VW_TESTSUITE", new String[] {"UTILITIES_QM/RIDW_VW_TESTSUITE_CATEGORY_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("QM/RIDW.VW_EXECUTION_WORKITEM", new String[] {"QM/RIDW_VW_EXECWI_CATEGORY_LOOKUP__link","Common/RIDW_VW_EXECWORKITEM_ITER_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("RM/RIDW.VW_REQUIREMENT", new String[] {"UTILITIES_RM/RIDW_VW_REQUICOL_REQUIREMENT_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("QM/RIDW.VW_EXECUTION_RESULT", new String[] {"QM/RIDW_VW_EXECRESULT_CATEGORY_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
		relationshipsAsEnumerations.put("QM/RIDW.VW_TESTSCRIPT", new String[] {"QM/RIDW_VW_TESTSCRIPT_CATEGORY_LOOKUP__link"});//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Decides by exact match against three views, or by the RICALM-schema extension rule. A name
	 * that starts with RICALM and ends with _EXT counts as hidden. For example,
	 * RICALM.VW_RQST_INT_EXT returns true and RIDW.VW_REQUEST returns false. A null name gets past
	 * the list check and then fails on indexOf.
	 */
	public static boolean isHidden(String dbTableName) {
		String[] hiddenTables = { "RIDW.VW_CONFIGURATION", "RIDW.VW_CONFIGURATION_ATTRIBUTE", "RIDW.VW_TESTSUITELOG" };//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		for (String hiddenTable : hiddenTables) {
			if (hiddenTable.equals(dbTableName)) {
				return true;
			}
		}
		
		// indexOf returning 0 means the name starts with RICALM. A RIDW name ending in _EXT is not
		// hidden by this rule.
		if (dbTableName.indexOf("RICALM") == 0 && dbTableName.endsWith("_EXT")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		
		return false;
	}

	/**
	 * Type URI, including the metamodel prefix, mapped to the properties getHiddenProperties
	 * hides. Plain entries are column names. Entries ending in _ref or __link are property names
	 * that are prefixed with the metamodel URI. An entry ending in __NoChange is already a full
	 * URI and only loses that suffix.
	 */
	private static Map<String, List<String>> hiddenPropertiesByType;
	static {
		hiddenPropertiesByType = new HashMap<String, List<String>>(); 
		
		// CM hidden properties
		List<String> hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REQUEST_ID");//$NON-NLS-1$
		hiddenProperties.add("BUILD_NAME");//$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUEST_BUILD_ID__ref");//$NON-NLS-1$
		hiddenProperties.add("COMPONENT_NAME");//$NON-NLS-1$
		hiddenProperties.add("PHASE_NAME");//$NON-NLS-1$
		hiddenProperties.add("PLATFORM");//$NON-NLS-1$
		hiddenProperties.add("SLOC_CHANGE");//$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUEST_FIXEDINRELEASE_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("CM/RIDW.VW_REQUEST", hiddenProperties);//$NON-NLS-1$
		
		// RICALM CM history hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REQUEST_HISTORY_ID");//$NON-NLS-1$
		hiddenProperties.add("REQUEST_RESOLUTION_EXTERNAL_ID");//$NON-NLS-1$
		hiddenProperties.add("BUILD_NAME");//$NON-NLS-1$
		hiddenProperties.add("COMPONENT_NAME");//$NON-NLS-1$
		hiddenProperties.add("SLOC_CHANGE");//$NON-NLS-1$
		hiddenProperties.add("RICALM_VW_RQST_HISTORY_FIXEDINRELEASE_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("CM/RICALM.VW_RQST_HISTORY", hiddenProperties);//$NON-NLS-1$
		
		// RQST_BASELINE
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REQUEST_HISTORY_ID"); //$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RICALM.VW_RQST_BASELINE", hiddenProperties); //$NON-NLS-1$
		
		//RICALM_VW_REQUEST_APPROVAL_DESCRIPTOR
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("PROJECT_ID");//$NON-NLS-1$
		hiddenProperties.add("PROJECT_NAME");//$NON-NLS-1$
		hiddenProperties.add("SOURCE_ID");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenProperties.add("REQUEST_APPROVAL_DESCRIPTOR_ID");//$NON-NLS-1$
		hiddenProperties.add("RICALM_VW_REQUEST_APPROVAL_DESCRIPTOR_REQUEST_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RICALM.VW_REQUEST_APPROVAL_DESCRIPTOR", hiddenProperties);//$NON-NLS-1$

		// Timesheet Entry hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("TIMESHEET_ENTRY_ID");//$NON-NLS-1$
		hiddenProperties.add("RICALM_VW_TIMESHEET_ENTRY_REQUEST_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RICALM.VW_TIMESHEET_ENTRY", hiddenProperties);//$NON-NLS-1$

		//RICALM_VW_REQUEST_APPROVAL
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("CUMULATIVE_STATE_ID");//$NON-NLS-1$
		hiddenProperties.add("PROJECT_ID");//$NON-NLS-1$
		hiddenProperties.add("PROJECT_NAME");//$NON-NLS-1$
		hiddenProperties.add("SOURCE_ID");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenProperties.add("RQST_APPROVAL_DESCRIPTOR_NAME");//$NON-NLS-1$
		hiddenProperties.add("REQUEST_APPROVAL_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RICALM.VW_REQUEST_APPROVAL", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_TESTCASE hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("TESTCASE_STATE_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_PRIORITY_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_NAME");//$NON-NLS-1$
		hiddenProperties.add("TESTPLAN_NAME");//$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_TESTCASE_TESTPLAN_ID__ref");//$NON-NLS-1$
		hiddenProperties.add("TESTCASE_ID");//$NON-NLS-1$
		hiddenProperties.add("COMPONENT_NAME");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_TESTCASE", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_TESTPLAN hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("TESTPLAN_STATE_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_PRIORITY_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TESTPLAN_ID");//$NON-NLS-1$
		hiddenProperties.add("ASSETREGISTRY_NAME");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_TESTPLAN", hiddenProperties);//$NON-NLS-1$
		
		// UTILITIES_QM/RICALM.VW_TESTPLAN_OBJECTIVESTATUS
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("TESTPLAN_OBJECTIVESTATUS_ID");//$NON-NLS-1$
		hiddenProperties.add("GROUP_ORDER");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_QM/RICALM.VW_TESTPLAN_OBJECTIVESTATUS", hiddenProperties);//$NON-NLS-1$
		
		// UTILITIES_QM/RICALM.VW_QUALITY_OBJECTIVE
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("EVALUATOR_ID");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenProperties.add("OBJECTIVE_ID");//$NON-NLS-1$
		hiddenProperties.add("SOURCE_ID");//$NON-NLS-1$
		hiddenProperties.add("REC_DATETIME");//$NON-NLS-1$
		hiddenProperties.add("LAST_UPDATED");//$NON-NLS-1$
		// Unlike the other entries, this one already carries its UTILITIES_QM/ prefix, so the
		// __NoChange suffix tells getHiddenProperties to use it as written.
		hiddenProperties.add("UTILITIES_QM/RICALM_VW_QUALITY_OBJECTIVE_CREATOR_NAME__NoChange");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_QM/RICALM.VW_QUALITY_OBJECTIVE", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_EXECUTION_RESULT hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("EXECUTION_RESULT_ID");//$NON-NLS-1$
		hiddenProperties.add("EXECRESULT_STATE_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_REFERENCE_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_EXECUTION_RESULT", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_TESTSCRIPT hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("SOURCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_TESTSCRIPT", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_TESTSUITE hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("ASSETREGISTRY_NAME");//$NON-NLS-1$
		hiddenProperties.add("CONFIGURATION_NAME");//$NON-NLS-1$
		hiddenProperties.add("TEST_PRIORITY_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TEST_STATUS_ID");//$NON-NLS-1$
		hiddenProperties.add("TESTSUITE_STATE_REFERENCE_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_TESTSUITE", hiddenProperties);//$NON-NLS-1$
		
		// RIDW.VW_EXECUTION_WORKITEM hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("TEST_PRIORITY_REFERENCE_ID"); //$NON-NLS-1$
		hiddenProperties.add("EXECWORKITEM_ID");//$NON-NLS-1$
		hiddenProperties.add("CURRENT_RESULT_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_EXECUTION_WORKITEM", hiddenProperties); //$NON-NLS-1$
		
		// RIDW.VW_CONFIGURATION hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("CONFIGURATION_ID");//$NON-NLS-1$
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("CONFIGURATION_CLASS_NAME");//$NON-NLS-1$
		hiddenProperties.add("LAST_UPDATED");//$NON-NLS-1$
		hiddenProperties.add("OWNER_NAME");//$NON-NLS-1$
		hiddenProperties.add("REC_DATETIME");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_CONFIGURATION", hiddenProperties); //$NON-NLS-1$
		
		// RIDW.VW_CONFIGURATION_ATTRIBUTE
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("CONFIGURATION_ATTRIBUTE_ID");//$NON-NLS-1$
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("REC_DATETIME");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_CONFIGURATION_ATTRIBUTE", hiddenProperties); //$NON-NLS-1$
		
		// RM/RIDW.VW_REQUIREMENT hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REQUIREMENT_ID"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_ACTUAL_ITERATION_ID__ref"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_PLANNED_ITERATION_ID__ref"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_RELEASE_ID__ref");//$NON-NLS-1$
		hiddenProperties.add("REQUIREMENT_STATE"); //$NON-NLS-1$
		hiddenPropertiesByType.put("RM/RIDW.VW_REQUIREMENT", hiddenProperties); //$NON-NLS-1$
		
		// RM/RIDW.VW_REQUIREMENT_COLLECTION hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("SOURCE_ID"); //$NON-NLS-1$
		hiddenProperties.add("RELEASE_NAME"); //$NON-NLS-1$
		hiddenProperties.add("PLANNED_ITERATION_NAME"); //$NON-NLS-1$
		hiddenProperties.add("ACTUAL_ITERATION_NAME"); //$NON-NLS-1$
		hiddenProperties.add("STATUS"); //$NON-NLS-1$
		hiddenProperties.add("COLLECTION_ORIGIN");//$NON-NLS-1$
		hiddenProperties.add("COLLECTION_IMPACT");//$NON-NLS-1$
		hiddenProperties.add("COLLECTION_TARGET");//$NON-NLS-1$
		hiddenProperties.add("REQUIREMENT_COLLECTION_ID");//$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_COLLECTION_ACTUAL_ITERATION_ID__ref"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_COLLECTION_PLANNED_ITERATION_ID__ref"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_REQUIREMENT_COLLECTION_RELEASE_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("RM/RIDW.VW_REQUIREMENT_COLLECTION", hiddenProperties); //$NON-NLS-1$
		
		// RM/RIDW.VW_REQUIREMENT_REVISION_HIST
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REQUIREMENT_REVISION_ID"); //$NON-NLS-1$
		hiddenPropertiesByType.put("RM/RIDW.VW_REQUIREMENT_REVISION_HIST", hiddenProperties); //$NON-NLS-1$
		
		//CONFIGM
		//BUILD
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("BUILD_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("CONFIGM/RIDW.VW_BUILD", hiddenProperties);//$NON-NLS-1$
		
		
		//UTILITIES_CM
		//TIMELINE
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("TIMELINE_ID");//$NON-NLS-1$
		hiddenProperties.add("STATUS");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenProperties.add("SOURCE_ID"); //$NON-NLS-1$
		hiddenProperties.add("PROJECT_ID"); //$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RIDW.VW_TIMELINE", hiddenProperties);//$NON-NLS-1$

		//ITERATION
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("URL");//$NON-NLS-1$
		hiddenProperties.add("ASSETREGISTRY_NAME");//$NON-NLS-1$
		hiddenProperties.add("ITERATION_ID");//$NON-NLS-1$
		hiddenProperties.add("OWNER_NAME");//$NON-NLS-1$
		hiddenProperties.add("PHASE_ID");//$NON-NLS-1$
		hiddenProperties.add("PHASE_NAME");//$NON-NLS-1$
		hiddenProperties.add("PROJECT_ID");//$NON-NLS-1$
		hiddenProperties.add("STATUS");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RIDW.VW_ITERATION", hiddenProperties);//$NON-NLS-1$

		//RELEASE
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("DECOMISSION_DATE");//$NON-NLS-1$
		hiddenProperties.add("ITERATION_ID");//$NON-NLS-1$
		hiddenProperties.add("PRODUCT_ID"); //$NON-NLS-1$
		hiddenProperties.add("REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("RELEASE_ID");//$NON-NLS-1$
		hiddenProperties.add("URL"); //$NON-NLS-1$
		hiddenProperties.add("PROJECT_ID"); //$NON-NLS-1$
		hiddenProperties.add("ITERATION_NAME"); //$NON-NLS-1$
		hiddenProperties.add("PRODUCT_NAME"); //$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_RELEASE_PRODUCT_ID__ref");//$NON-NLS-1$
		hiddenProperties.add("RIDW_VW_RELEASE_ITERATION_ID__ref");//$NON-NLS-1$
		hiddenPropertiesByType.put("UTILITIES_CM/RIDW.VW_RELEASE", hiddenProperties);//$NON-NLS-1$

		// RIDW.VW_TESTSUITE_EXECUTION_RECORD hidden properties
		hiddenProperties = new ArrayList<String>();
		hiddenProperties.add("ISSEQUENTIAL");//$NON-NLS-1$
		hiddenProperties.add("TEST_PRIORITY_REFERENCE_ID");//$NON-NLS-1$
		hiddenProperties.add("SOURCE_ID"); //$NON-NLS-1$
		hiddenProperties.add("TESTSUITE_EXECRECORD_ID");//$NON-NLS-1$
		hiddenPropertiesByType.put("QM/RIDW.VW_TESTSUITE_EXECUTION_RECORD", hiddenProperties); //$NON-NLS-1$
	}
	
	// Save the information of all the multi value based string properties
	// that have names versus ids.
	private static Map<String, String> multiValuedStringProperties = new HashMap<String, String>();
	
	/**
	 * Attribute datatypes that store several values in one delimited string. createProperties
	 * registers any custom property with one of these datatypes in multiValuedStringProperties
	 * with the | separator.
	 */
	private static Set<String> customMultiValuedStringTypes = new HashSet<String>();

	/**
	 * Full URIs of relationship properties that addInversePropertiesToBothEnds copies onto the
	 * type they refer to, so each relationship can be navigated from both ends.
	 */
	public static Set<String> inverseRelationshipProperties = new HashSet<String>();
	static {
		inverseRelationshipProperties.add("QM/RIDW_VW_EXECUTION_WORKITEM_TESTSCRIPT_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_EXECUTION_RESULT_TESTSCRIPT_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_EXECUTION_RESULT_TESCASE_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_EXECUTION_WORKITEM_TESTCASE_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_CM/RICALM_VW_REQUEST_APPROVAL_DESCRIPTOR_REQUEST_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_CM/RICALM_VW_REQUEST_APPROVAL_REQUEST_APPROVAL_DESCRIPTOR_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_CM/RICALM_VW_TIMESHEET_ENTRY_REQUEST_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_QM/RICALM_VW_TESTPLAN_OBJECTIVESTATUS_TESTPLAN_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_CM/RICALM_VW_RQST_BASELINE_REQUEST_HISTORY_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("UTILITIES_CM/RIDW_VW_ITERATION_TIMELINE_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("CM/RIDW_VW_REQUEST_ITERATION_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("CM/RIDW_VW_REQUEST_RELEASE_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_EXECUTION_RESULT_ITERATION_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_TESTSUITE_EXECUTION_RECORD_TESTSUITE_ID__ref");//$NON-NLS-1$
		inverseRelationshipProperties.add("QM/RIDW_VW_TESTSUITE_EXECUTION_RECORD_TESTPLAN_ID__ref");//$NON-NLS-1$
	}

	/**
	 * Underscore-form type names that updateProgrammatically still makes primary even though they
	 * are classified into a UTILITIES, METRICS or Common group. These types are also set hidden.
	 */
	public static Set<String> secondaryAsPrimaryExceptions = new HashSet<String>();
	static {
		secondaryAsPrimaryExceptions.add("RICALM_VW_REQUEST_APPROVAL");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RICALM_VW_REQUEST_APPROVAL_DESCRIPTOR");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RICALM_VW_TIMESHEET_ENTRY");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RICALM_VW_TESTPLAN_OBJECTIVESTATUS");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RICALM_VW_QUALITY_OBJECTIVE");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RIDW_VW_ITERATION");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RIDW_VW_TIMELINE");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RIDW_VW_RELEASE");//$NON-NLS-1$
		secondaryAsPrimaryExceptions.add("RIDW_VW_FILE_STREAM");//$NON-NLS-1$

	}
	
	/**
	 * Custom attribute datatype mapped to the current-state extension view that stores its values.
	 * It is filled by the constructor, so it stays empty until an instance is built. Several
	 * datatypes share a view; for example, long and duration both map to RICALM.VW_RQST_LONG_EXT.
	 */
	private static Map<String, String> datatypeToExtensionTableMap = new HashMap<String, String>();	
	/**
	 * Same mapping as above for the request history extension views, passed to createProperties
	 * when the history type is processed.
	 */
	private static Map<String, String> datatypeToHistoryExtensionTableMap = new HashMap<String, String>();
	
	/**
	 * Label of a link type plus the project ids where it occurs. Values are collected per link
	 * name in addLinkToSameTypeProperties. equals and hashCode dereference name and projectIds, so
	 * both must be non-null when instances are compared.
	 */
	private static class LinkDesc {
		LinkDesc(String name, List<String> projectIds) {
			this.name = name;
			this.projectIds = projectIds;
		}
		public String name;
		public List<String> projectIds;
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LinkDesc) {
				LinkDesc old = (LinkDesc)obj;
				if (old.name.equals(name) && old.projectIds.equals(projectIds)) {
				    return true;
				}
			}
			return false;
		}
		@Override
		public int hashCode() {
			// OR-ing the two hashes keeps equal objects at equal hash codes, which is all HashMap
			// and HashSet need.
			return name.hashCode() | projectIds.hashCode();
		}
	}
	
	/**
	 * Makes one LinkTypeInfo per key of the source map with the direction flag true, and one per
	 * key of the target map with false. Label and project list come from the LinkDesc, or are null
	 * when the map value is null, as in the fixed work item maps. The table and column arguments
	 * are passed through unchanged. For example, a key present in both maps, like Decomposition,
	 * yields one entry for each direction.
	 */
	private static Set<LinkTypeInfo> populateLinkTypes(Map<String, LinkDesc> wiSrcLinkNames, Map<String, LinkDesc> wiTrgLinkNames, 
			String REQUEST_ID, String WORK_ITEM_LINK_TABLE, String LINK_NAME, String LINK_SOURCE, String LINK_TARGET) {

		Set<LinkTypeInfo> wiLinkTypes = new HashSet<LinkTypeInfo>();
		for (String linkName : wiSrcLinkNames.keySet()) {
			LinkDesc srcLink = wiSrcLinkNames.get(linkName);
			LinkTypeInfo linkInfo = new LinkTypeInfo(REQUEST_ID, WORK_ITEM_LINK_TABLE, LINK_NAME, LINK_SOURCE, LINK_TARGET, linkName, true, srcLink!=null?srcLink.name:null,
					srcLink!=null?srcLink.projectIds:null);
			wiLinkTypes.add(linkInfo);
		}
		for (String linkName : wiTrgLinkNames.keySet()) {
			LinkDesc trgLink = wiTrgLinkNames.get(linkName);
			LinkTypeInfo linkInfo = new LinkTypeInfo(REQUEST_ID, WORK_ITEM_LINK_TABLE, LINK_NAME, LINK_SOURCE, LINK_TARGET, linkName, false, trgLink!=null?trgLink.name:null,
					trgLink!=null?trgLink.projectIds:null);
			wiLinkTypes.add(linkInfo);
		}
		return wiLinkTypes;
	}
	
	/**
	 * Each row is {link type id, lookup view, source type URI, target type URI, source id column,
	 * target id column}, read by position in addLinkToCrossResourceProperties. Rows that share a
	 * lookup view are told apart by the link type, which createRelationship matches against the
	 * LINK_TYPE column.
	 */
	private static final String[][] crossResourceLinkTypes = {
		{ "com.ibm.clm.affectsTestResult", "RIDW.VW_EXECRES_REQUEST_LOOKUP", "CM/RIDW.VW_REQUEST", "QM/RIDW.VW_EXECUTION_RESULT", "REQUEST_ID", "EXECUTION_RESULT_ID" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.blocksTestExecution", "RIDW.VW_EXECWORKITEM_REQUEST_LOOKUP", "CM/RIDW.VW_REQUEST", "QM/RIDW.VW_EXECUTION_WORKITEM", "REQUEST_ID", "EXECWORKITEM_ID" },  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.testsDevelopmentItem", "RIDW.VW_REQUEST_TESTCASE_LOOKUP", "CM/RIDW.VW_REQUEST", "QM/RIDW.VW_TESTCASE", "REQUEST_ID", "TESTCASE_ID" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.relatedTestCase", "RIDW.VW_REQUEST_TESTCASE_LOOKUP", "CM/RIDW.VW_REQUEST", "QM/RIDW.VW_TESTCASE", "REQUEST_ID", "TESTCASE_ID" },  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.implementsRequirement", "RIDW.VW_REQUIREMENT_REQUEST_LOOKUP", "CM/RIDW.VW_REQUEST", "RM/RIDW.VW_REQUIREMENT", "REQUEST_ID", "REQUIREMENT_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.tracksRequirement", "RIDW.VW_REQUIREMENT_REQUEST_LOOKUP", "CM/RIDW.VW_REQUEST", "RM/RIDW.VW_REQUIREMENT", "REQUEST_ID", "REQUIREMENT_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.affectsRequirement", "RIDW.VW_REQUIREMENT_REQUEST_LOOKUP", "CM/RIDW.VW_REQUEST", "RM/RIDW.VW_REQUIREMENT", "REQUEST_ID", "REQUIREMENT_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.validatesRequirement", "RIDW.VW_REQUIREMENT_TESTCASE_LOOKUP", "QM/RIDW.VW_TESTCASE", "RM/RIDW.VW_REQUIREMENT", "TESTCASE_ID", "REQUIREMENT_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.clm.validatesRequirementsSet", "RIDW.VW_REQUICOL_TESTPLAN_LOOKUP", "QM/RIDW.VW_TESTPLAN", "RM/RIDW.VW_REQUIREMENT_COLLECTION", "TESTPLAN_ID", "REQUIREMENT_COLLECTION_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.team.build.linktype.reportedWorkItems", "RIDW.VW_REQUEST_BUILD_LOOKUP", "CM/RIDW.VW_REQUEST", "CONFIGM/RIDW.VW_BUILD", "REQUEST_ID", "BUILD_ID"},  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{ "com.ibm.team.build.linktype.includedWorkItems", "RIDW.VW_REQUEST_BUILD_LOOKUP", "CM/RIDW.VW_REQUEST", "CONFIGM/RIDW.VW_BUILD", "REQUEST_ID", "BUILD_ID"} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	};

	/**
	 * Keyed by custom attribute datatype. createComplexCustomLinks reads the extension view,
	 * destination type, base id column, value id column and destination column by position.
	 * createProperties keeps a datatype that has no extension table if it is a key here. The
	 * workItem entry has no destination, so no target type is looked up for it.
	 */
	private static Map<String, String[]> complexCustomAttrLinkTypes = new HashMap<String, String[]>();
	static {
		//{ Extension Table, Base Table, Destination Table, Base Table ID, Destination Table Id, Destination Column }
		complexCustomAttrLinkTypes.put("workItem", new String[] { "RICALM.VW_RQST_REQUEST_EXT", "CM/RIDW.VW_REQUEST", null, "REQUEST_ID", "VAL_REQUEST_ID", "REQUEST_ID" } );	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomAttrLinkTypes.put("interval", new String[] { "RICALM.VW_RQST_ITERATION_EXT", "CM/RIDW.VW_REQUEST", "RIDW.VW_ITERATION",  "REQUEST_ID", "VAL_ITERATION_ID", "ITERATION_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomAttrLinkTypes.put("timeline", new String[] { "RICALM.VW_RQST_TIMELINE_EXT", "CM/RIDW.VW_REQUEST", "RIDW.VW_TIMELINE",  "REQUEST_ID", "VAL_TIMELINE_ID", "TIMELINE_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomAttrLinkTypes.put("deliverable", new String[] { "RICALM.VW_RQST_RELEASE_EXT", "CM/RIDW.VW_REQUEST", "RIDW.VW_RELEASE", "REQUEST_ID", "VAL_RELEASE_ID", "RELEASE_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	/**
	 * History counterpart of the map above. The base table is the request history and the base id
	 * column is REQUEST_HISTORY_ID.
	 */
	private static Map<String, String[]> complexCustomHistAttrLinkTypes = new HashMap<String, String[]>();
	static {
		//{ Extension Table, Base Table, Destination Table, Base Table ID, Destination Table Id, Destination Column }
		complexCustomHistAttrLinkTypes.put("workItem", new String[] { "RICALM.VW_RQST_HISTORY_REQUEST_EXT", "CM/RIDW.VW_RQST_HISTORY", "RIDW.VW_REQUEST", "REQUEST_HISTORY_ID", "VAL_REQUEST_ID", "REQUEST_ID" } );	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomHistAttrLinkTypes.put("interval", new String[] { "RICALM.VW_RQST_HISTORY_ITERATION_EXT", "CM/RIDW.VW_RQST_HISTORY", "RIDW.VW_ITERATION",  "REQUEST_HISTORY_ID", "VAL_ITERATION_ID", "ITERATION_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomHistAttrLinkTypes.put("timeline", new String[] { "RICALM.VW_RQST_HISTORY_TIMELINE_EXT", "CM/RIDW.VW_RQST_HISTORY", "RIDW.VW_TIMELINE",  "REQUEST_HISTORY_ID", "VAL_TIMELINE_ID", "TIMELINE_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		complexCustomHistAttrLinkTypes.put("deliverable", new String[] { "RICALM.VW_RQST_HISTORY_RELEASE_EXT", "CM/RIDW.VW_RQST_HISTORY", "RIDW.VW_RELEASE", "REQUEST_HISTORY_ID", "VAL_RELEASE_ID", "RELEASE_ID" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	/**
	 * Type URI mapped to {existing property URI → new name}. addRenamedProperties creates a second
	 * property under the new name on the same type and copies the reference settings into it.
	 */
	public static Map<String, Map<String, String>> renamedProperties = new HashMap<String, Map<String, String>>();
	static {
		Map<String, String> propMap = new HashMap<String, String>();
		propMap.put("RM/RIDW_VW_REQUICOL_REQUIREMENT_LOOKUP__link", "UTILITIES_RM/RIDW_VW_REQUICOL_REQUIREMENT_LOOKUP__link"); //$NON-NLS-1$ //$NON-NLS-2$
		renamedProperties.put("RM/RIDW.VW_REQUIREMENT", propMap);//$NON-NLS-1$

		propMap = new HashMap<String, String>();
		propMap.put("UTILITIES_CM/RIDW_VW_EXECWORKITEM_ITER_LOOKUP__link", "Common/RIDW_VW_EXECWORKITEM_ITER_LOOKUP__link"); //$NON-NLS-1$ //$NON-NLS-2$
		renamedProperties.put("QM/RIDW.VW_EXECUTION_WORKITEM", propMap);//$NON-NLS-1$
		
		propMap = new HashMap<String, String>();
		propMap.put("QM/RIDW_VW_TESTPLAN_ITERATION_LOOKUP__link", "UTILITIES_CM/RIDW_VW_TESTPLAN_ITERATION_LOOKUP__link"); //$NON-NLS-1$ //$NON-NLS-2$
		renamedProperties.put("QM/RIDW.VW_TESTPLAN", propMap);//$NON-NLS-1$
	}
	
	/**
	 * Keyed by property name, not URI. For these two iteration references,
	 * processReferencesAndAttributesAsEnumerations uses the table-specific ITERATION_NAME query
	 * instead of the one keyed by the referenced iteration type.
	 */
	private static Map<String, String> alternativeKeyProperties;
	static {
		alternativeKeyProperties = new HashMap<String, String>();
		alternativeKeyProperties.put("RIDW_VW_TESTSUITE_EXECUTION_RECORD_ITERATION_ID__ref", "RIDW.VW_TESTSUITE_EXECUTION_RECORD.ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
		alternativeKeyProperties.put("RIDW_VW_EXECUTION_RESULT_ITERATION_ID__ref", "RIDW.VW_EXECUTION_RESULT.ITERATION_NAME");//$NON-NLS-1$ //$NON-NLS-2$
	}

	private String ontologyURI;
	private String ontologyName;
	
	/**
	 * Attribute name of the rank custom attribute. It is skipped on the derby vendor, displayed as
	 * Rank, computed with dense_rank, and excluded from conditions.
	 */
	private static final String RANK_PROPERTY_NAME = "com.ibm.team.apt.attribute.planitem.newRanking._pm7NmRYUEd6L1tNIGdz5qQ";//$NON-NLS-1$
	
	/**
	 * Prefix for the XML Schema type URIs returned by getExtPropValueType, for example this prefix
	 * followed by integer.
	 */
	private final static String xsdSchema = "http://www.w3.org/2001/XMLSchema#";//$NON-NLS-1$

	// Requirement custom attributes that could be simple or enumeration based
	public static List <String> requirementMixedCustomProps = new ArrayList<String> (4);
	static{
		requirementMixedCustomProps.add("STATUS"); //$NON-NLS-1$
		requirementMixedCustomProps.add("PRIORITY"); //$NON-NLS-1$
		requirementMixedCustomProps.add("STABILITY"); //$NON-NLS-1$
		requirementMixedCustomProps.add("DIFFICULTY"); //$NON-NLS-1$
		requirementMixedCustomProps.add("REQUIREMENT_STATE"); //$NON-NLS-1$
	}

	/**
	 * Each construction writes the same entries into the shared static maps again. Map.put and
	 * Set.add with equal keys leave the contents unchanged, so building several instances is
	 * harmless. The CM custom-attribute path can only run on an instance, which means these maps
	 * are always filled before it reads them.
	 */
	public Rational_DWExtension(String ontologyURI, String ontologyName) {
		
		// The request TAGS column holds several values in one string separated by |. Registering
		// it here lets updateMultivalueStringProperties set that separator.
		multiValuedStringProperties.put("CM/RIDW.VW_REQUEST.TAGS", "|"); //$NON-NLS-1$ //$NON-NLS-2$
		customMultiValuedStringTypes.add("stringList"); //$NON-NLS-1$
		customMultiValuedStringTypes.add("tags"); //$NON-NLS-1$

		datatypeToExtensionTableMap.put("smallString", "RICALM.VW_RQST_STRING_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("mediumString", "RICALM.VW_RQST_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("string", "RICALM.VW_RQST_STRING_L_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("mediumHtml", "RICALM.VW_RQST_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("html", "RICALM.VW_RQST_STRING_L_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("timestamp", "RICALM.VW_RQST_TIMESTAMP_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("integer", "RICALM.VW_RQST_INT_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("float", "RICALM.VW_RQST_DECIMAL_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("decimal", "RICALM.VW_RQST_DECIMAL_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("long", "RICALM.VW_RQST_LONG_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToExtensionTableMap.put("boolean", "RICALM.VW_RQST_BOOL_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToExtensionTableMap.put("duration", "RICALM.VW_RQST_LONG_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToExtensionTableMap.put("ENUMERATION_TYPE", "RICALM.VW_RQST_STRING_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("ENUMERATION_LIST_TYPE", "RICALM.VW_RQST_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("stringList", "RICALM.VW_RQST_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("contributor", "RICALM.VW_RQST_RESOURCE_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("teamArea", "RICALM.VW_RQST_TEAM_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("projectArea", "RICALM.VW_RQST_PROJECT_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("category", "RICALM.VW_RQST_CATEGORY_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToExtensionTableMap.put("tags", "RICALM.VW_RQST_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$

		datatypeToHistoryExtensionTableMap.put("smallString", "RICALM.VW_RQST_HISTORY_STRING_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("mediumString", "RICALM.VW_RQST_HISTORY_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("string", "RICALM.VW_RQST_HISTORY_STRING_L_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("mediumHtml", "RICALM.VW_RQST_HISTORY_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("html", "RICALM.VW_RQST_HISTORY_STRING_L_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("timestamp", "RICALM.VW_RQST_HISTORY_TIMESTAMP_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("integer", "RICALM.VW_RQST_HISTORY_INT_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("float", "RICALM.VW_RQST_HISTORY_DECIMAL_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("decimal", "RICALM.VW_RQST_HISTORY_DECIMAL_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("long", "RICALM.VW_RQST_HISTORY_LONG_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("boolean", "RICALM.VW_RQST_HISTORY_BOOL_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("duration", "RICALM.VW_RQST_HISTORY_LONG_EXT"); //$NON-NLS-1$//$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("ENUMERATION_TYPE", "RICALM.VW_RQST_HISTORY_STRING_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("ENUMERATION_LIST_TYPE", "RICALM.VW_RQST_HISTORY_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("stringList", "RICALM.VW_RQST_HISTORY_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("contributor", "RICALM.VW_RQST_HISTORY_RESOURCE_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("teamArea", "RICALM.VW_RQST_HISTORY_TEAM_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("projectArea", "RICALM.VW_RQST_HISTORY_PROJECT_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("category", "RICALM.VW_RQST_HISTORY_CATEGORY_EXT"); //$NON-NLS-1$ //$NON-NLS-2$
		datatypeToHistoryExtensionTableMap.put("tags", "RICALM.VW_RQST_HISTORY_STRING_M_EXT"); //$NON-NLS-1$ //$NON-NLS-2$

		this.ontologyURI = ontologyURI;
		this.ontologyName = ontologyName;
	}

	@Override
	public String getOntologyURI() {
		return ontologyURI;
	}
	
	@Override
	public String getOntologyName() {
		return ontologyName;
	}

	/**
	 * Returns a localized label for a known metamodel URI. Every METRICS group shares one label,
	 * and every UTILITIES group shares another. Any other URI, such as Common/, comes back with
	 * its last character removed, giving Common. The URI must be non-null and non-empty, because
	 * substring(0, -1) throws on an empty string.
	 */
	public static String getOntologyName(String uri, Locale locale) {
		
		if (uri.equals("CM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_CM", locale); //$NON-NLS-1$
		} else if (uri.equals("CONFIGM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_CONFIGM", locale); //$NON-NLS-1$
		} else if (uri.equals("PM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_PM", locale); //$NON-NLS-1$
		} else if (uri.equals("QM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_QM", locale); //$NON-NLS-1$
		} else if (uri.equals("RM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_RM", locale); //$NON-NLS-1$
		} else if (uri.equals("RIDW_D/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metamodelgroup_RIDW_D", locale); //$NON-NLS-1$
		} else if (uri.equals("METRICS_CM/") || uri.equals("METRICS_CONFIGM/") || //$NON-NLS-1$ //$NON-NLS-2$
				uri.equals("METRICS_PM/") || uri.equals("METRICS_QM/") || //$NON-NLS-1$ //$NON-NLS-2$
				uri.equals("METRICS_RM/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Metrics", locale); //$NON-NLS-1$
		} else if (uri.equals("UTILITIES_CM/") || uri.equals("UTILITIES_CONFIGM/") || //$NON-NLS-1$ //$NON-NLS-2$
				uri.equals("UTILITIES_PM/") || uri.equals("UTILITIES_QM/") || //$NON-NLS-1$ //$NON-NLS-2$
				uri.equals("UTILITIES_RM/") || //$NON-NLS-1$
				uri.equals("UTILITIES_Common/")){ //$NON-NLS-1$
			return DWMetaModelMessages.getClientString("Utilities", locale); //$NON-NLS-1$
		} 
		return uri.substring(0, uri.length() - 1);
	}
	
	/**
	 * Builds a new array on each call, so a caller can change it without affecting later calls.
	 */
	public static String[] getOntologyUris() {
		String[] uris = {
				"RIDW_D/", //$NON-NLS-1$
				"METRICS_CM/", "METRICS_CONFIGM/", "METRICS_PM/", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"METRICS_QM/", "METRICS_RM/", //$NON-NLS-1$ //$NON-NLS-2$
				"UTILITIES_CM/", "UTILITIES_CONFIGM/", "UTILITIES_PM/", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"UTILITIES_QM/", "UTILITIES_RM/", "UTILITIES_Common/", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CM/", "CONFIGM/", "PM/", "QM/", "RM/", "Common/"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return uris;
	}
	
	/**
	 * Maps an underscore-form table name, such as RIDW_VW_TIMELINE, to a metamodel URI. The prefix
	 * groups are tried in order and the first match decides. For example, RIDW_VW_TIMELINE starts
	 * with RIDW_VW_TIME, is neither a core CM name nor RIDW_VW_TIMESHEET, and so gets
	 * UTILITIES_CM/. A null result means the type belongs to no group, and updateProgrammatically
	 * then treats it as secondary.
	 */
	public static String getMetatypeForTypeName(String metaTypeName) {

		String metaModelName;
		// The date dimension is tested before the generic RIDW_D rule further down. Both currently
		// yield RIDW_D/.
		if( metaTypeName.startsWith("RIDW_D_DATE")){ //$NON-NLS-1$
		    metaModelName = "RIDW_D/"; //$NON-NLS-1$
		}
		else if( metaTypeName.startsWith("RIDW_VW_REQUEST") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_REQUEST") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_RQST") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_TASK") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_COMMENT") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_TIME") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_COMPONENT") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_RELEASE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_ACTIVITY") || //$NON-NLS-1$
				  metaTypeName.equals("RICALM_VW_TIMESHEET_ENTRY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_ITERATION") ){ //$NON-NLS-1$
			// Only the request, its state history and the request history count as core CM types.
			// RIDW_VW_TIMESHEET, caught by the RIDW_VW_TIME prefix, is excluded with null. Other
			// names in this group go to UTILITIES_CM/, and that includes
			// RICALM_VW_TIMESHEET_ENTRY.
			if (metaTypeName.equals("RIDW_VW_REQUEST") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_REQUEST_STATE_HISTORY") || //$NON-NLS-1$
				metaTypeName.equals("RICALM_VW_RQST_HISTORY") ){ //$NON-NLS-1$  
				metaModelName = "CM/"; //$NON-NLS-1$
			} else if (metaTypeName.equals("RIDW_VW_TIMESHEET")) { //$NON-NLS-1$
			    return null;
			} else {			
				metaModelName = "UTILITIES_CM/"; //$NON-NLS-1$
			}
		}
		else if( metaTypeName.startsWith("RIDW_VW_BUILD") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_JOB") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_UNIT_TEST_RESULT")){ //$NON-NLS-1$
			if( metaTypeName.equals("RIDW_VW_BUILD") ){ //$NON-NLS-1$
				metaModelName = "CONFIGM/"; //$NON-NLS-1$
			} else {
				metaModelName = "UTILITIES_CONFIGM/"; //$NON-NLS-1$
			}
		}
		else if( metaTypeName.startsWith("RIDW_VW_RISK") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_BD_PORTFOLIO") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_CHARGECODE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_CITY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_COMPETENCY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_COUNTRY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_CURRENCY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_CUSTOMER") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_FACTOR") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_OPERATING_TERRITORY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_ORGANIZATION") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PHASE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_POOL") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PORTFOLIO") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PRODUCT") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PROFILE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PROGRAM") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_PROVINCE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_SKILL") || //$NON-NLS-1$
				  metaTypeName.endsWith("VW_ASSET") || //$NON-NLS-1$
				  metaTypeName.endsWith("VW_ASSETREGISTRY") ){ //$NON-NLS-1$ 
			// Portfolio, product and program views match the prefixes above but are excluded.
			// Longer names with those prefixes still go to UTILITIES_PM/.
			if( metaTypeName.equals("RIDW_VW_PORTFOLIO") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_PRODUCT") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_PROGRAM") ){  //$NON-NLS-1$
				return null;
			} else {
				metaModelName = "UTILITIES_PM/"; //$NON-NLS-1$
			}
		}
		else if( metaTypeName.startsWith("RIDW_VW_REQUIREMENT") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_REQUIREMENT") ||  //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_RQRMENT") ){ //$NON-NLS-1$
			// The revision history view has no group, so null is returned through metaModelName
			// instead of an early return. hiddenPropertiesByType still lists properties for its
			// RM/ URI.
			if( metaTypeName.equals("RIDW_VW_REQUIREMENT_REVISION_HIST") ){ //$NON-NLS-1$
				metaModelName = null;
			}
			else if( metaTypeName.equals("RIDW_VW_REQUIREMENT") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_REQUIREMENT_COLLECTION") ){ //$NON-NLS-1$
				metaModelName = "RM/"; //$NON-NLS-1$
			} else {
				metaModelName = "UTILITIES_RM/"; //$NON-NLS-1$
			}
		}
		else if( metaTypeName.startsWith("RIDW_VW_TEST") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_EXEC") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_TEST") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_EXEC") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_QUALITY") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_LAB") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_LAB") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_CONFIGURATION") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VWCONFIGURATION") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_KEYWORD") || //$NON-NLS-1$
				  metaTypeName.startsWith("RICALM_VW_OBJECTIVE") || //$NON-NLS-1$
				  metaTypeName.startsWith("RIDW_VW_RESERVATION") ){ //$NON-NLS-1$
			// The eight core test views form QM/. RIDW_VW_CONFIGURATION and RIDW_VW_TESTSUITELOG
			// are excluded, matching the views that isHidden lists.
			// RIDW_VW_CONFIGURATION_ATTRIBUTE is not excluded and goes to UTILITIES_QM/.
			if( metaTypeName.equals("RIDW_VW_EXECUTION_RESULT") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_EXECUTION_WORKITEM") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_LAB_RESOURCE") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTCASE") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTPLAN") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTSCRIPT") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTSUITE") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTSUITE_EXECUTION_RECORD") ){ //$NON-NLS-1$
				metaModelName = "QM/"; //$NON-NLS-1$
			} else if( metaTypeName.equals("RIDW_VW_CONFIGURATION") || //$NON-NLS-1$
				metaTypeName.equals("RIDW_VW_TESTSUITELOG") ){ //$NON-NLS-1$
				return null;
			} else {
				metaModelName = "UTILITIES_QM/"; //$NON-NLS-1$
			}
		}
		else if( metaTypeName.startsWith("RIDW_D")){ //$NON-NLS-1$
		    metaModelName = "RIDW_D/"; //$NON-NLS-1$
		}
		else {
			// Fact tables are classified by content; unmatched ones fall through to the generic rules
			if( metaTypeName.startsWith("RIDW_F_") || metaTypeName.startsWith("RIDW_VW_F_")){ //$NON-NLS-1$ //$NON-NLS-2$
				// Fact tables are classified by substring, and the order of the tests decides
				// ties. For example, RIDW_F_TASK_PROJ_VARIANCE_METRICS contains TASK but is
				// excluded here, fails the CONFIGM tests, and lands in METRICS_PM/ through its
				// explicit variance entry. A name that contains both REQUE and TEST goes to
				// METRICS_CM/.
				if( metaTypeName.contains("REQUE") || //$NON-NLS-1$
					(metaTypeName.contains("TASK") && //$NON-NLS-1$
					 !metaTypeName.contains("F_C_TASK_PRO_VARIANCE_METRICS") && //$NON-NLS-1$
					 !metaTypeName.contains("F_TASK_PROJ_VARIANCE_METRICS") && //$NON-NLS-1$
					 !metaTypeName.contains("TASK_ITER_VARIANCE_METRICS") && //$NON-NLS-1$
					 !metaTypeName.contains("TASK_ITE_VARIANCE_METRICS")) || //$NON-NLS-1$
					 metaTypeName.contains("STORY") || //$NON-NLS-1$
					 metaTypeName.contains("F_REQU_CREATI_REQUI_DT_METRICS") || //$NON-NLS-1$
					 metaTypeName.contains("F_TIME_TO_MARKET_RELEA_METRICS") ){ //$NON-NLS-1$
					return "METRICS_CM/"; //$NON-NLS-1$
				} else if( metaTypeName.contains("ACTIVITY") || //$NON-NLS-1$
						   metaTypeName.contains("_ACT_") || //$NON-NLS-1$
						   metaTypeName.contains("BUILD") || //$NON-NLS-1$
						   metaTypeName.contains("FILE") ){ //$NON-NLS-1$
					return "METRICS_CONFIGM/"; //$NON-NLS-1$
				} else if( metaTypeName.contains("RESOURCE") || //$NON-NLS-1$
						   metaTypeName.contains("TIME") || //$NON-NLS-1$
						   metaTypeName.contains("PROJECT") || //$NON-NLS-1$
						   metaTypeName.contains("RISK") || //$NON-NLS-1$
						   metaTypeName.contains("RESDEMSUP") || //$NON-NLS-1$
						   metaTypeName.contains("F_C_TASK_PRO_VARIANCE_METRICS") || //$NON-NLS-1$
						   metaTypeName.contains("F_TASK_PROJ_VARIANCE_METRICS") || //$NON-NLS-1$
						   metaTypeName.contains("TASK_ITER_VARIANCE_METRICS") || //$NON-NLS-1$
						   metaTypeName.contains("TASK_ITE_VARIANCE_METRICS") || //$NON-NLS-1$
						   metaTypeName.endsWith("ASSET_UTIL_DT_METRICS") ){ //$NON-NLS-1$
					return "METRICS_PM/"; //$NON-NLS-1$
				} else if( metaTypeName.contains("TEST") || //$NON-NLS-1$
						   metaTypeName.contains("LAB") || //$NON-NLS-1$
						   metaTypeName.contains("EXEC") ){ //$NON-NLS-1$
					return "METRICS_QM/"; //$NON-NLS-1$
				} else if( metaTypeName.contains("REQU") || //$NON-NLS-1$
						   metaTypeName.contains("RQRM") || //$NON-NLS-1$
						   metaTypeName.contains("COLLECTION") ){ //$NON-NLS-1$
					return "METRICS_RM/"; //$NON-NLS-1$
				}
			}
			// Reached by fact tables that matched none of the substring rules above and by every
			// name outside the named groups. Survey-style names with _SC_, QUESTION or ANSWER are
			// excluded.
			if (metaTypeName.contains("RQRMNT")){ //$NON-NLS-1$
				metaModelName = "METRICS_RM/"; //$NON-NLS-1$
			}
			else if( metaTypeName.contains("_SC_") ||  //$NON-NLS-1$
					metaTypeName.contains("QUESTION") ||  //$NON-NLS-1$
					metaTypeName.contains("ANSWER") ){  //$NON-NLS-1$
				return null;
			}
			else if( metaTypeName.equals("RIDW_VW_PROJECT") || //$NON-NLS-1$
					metaTypeName.equals("RIDW_VW_RESOURCE") || //$NON-NLS-1$
					metaTypeName.equals("RIDW_VW_TEAM") || //$NON-NLS-1$
					metaTypeName.equals("RICALM_VW_TEAM_CAPACITY") ) { //$NON-NLS-1$
				metaModelName = "Common/"; //$NON-NLS-1$
			}
			else {
				metaModelName = "UTILITIES_Common/"; //$NON-NLS-1$
			}
		}
				
		return metaModelName;
	}
	
	/**
	 * Works only on the metamodel registered under this instance's URI, and returns early if that
	 * model is missing, is not a DwMetaModel, or is configured as hidden. The steps run in a fixed
	 * order: primary and hidden flags plus property initialization per type, then name, URL and id
	 * properties across every passed metamodel, then custom-attribute discovery chosen by the
	 * model URI.
	 */
	@Override
	public void updateProgrammatically(Map<String,IMetaModel> metaModels, BaseRestService service) {

		IMetaModel metaModel = metaModels.get(getOntologyURI());
		DwMetaModel dwMetaModel = metaModel instanceof DwMetaModel ? (DwMetaModel)metaModel : null;
		if (dwMetaModel == null) {
			return;
		}
		
		if (AbstractSQLExtension.isMetamodelHidden(getOntologyURI())) {
			return;
		}
		
		for (IMetaType metaType : metaModel.getTypes() ) {

			DwMetaType dwMetaType = metaType instanceof DwMetaType ? (DwMetaType) metaType : null;
			if (dwMetaType == null) {
				continue;
			}
			
			// Converts RIDW.VW_X to RIDW_VW_X so the name matches the prefixes in
			// getMetatypeForTypeName and the entries of secondaryAsPrimaryExceptions. For example,
			// RICALM.VW_TIMESHEET_ENTRY becomes RICALM_VW_TIMESHEET_ENTRY.
			String metaDWName = metaType.getName().replace( ".VW_", "_VW_" ); //$NON-NLS-1$ //$NON-NLS-2$
			String metaModelName = dwMetaType.getMetaModelName();
			// A metamodel name stored on the type takes precedence over the name rules. The slash
			// is appended so both paths yield a value shaped like a metamodel URI.
			String metaTypeName = metaModelName==null ? getMetatypeForTypeName(metaDWName) : metaModelName + '/';
			// Types that have no group, or that sit in a UTILITIES, METRICS or Common group, are
			// secondary. The exception set turns a few of them back into primary types that stay
			// hidden from direct selection. The Common test also matches UTILITIES_Common/.
			if( metaTypeName == null || metaTypeName.contains("UTILITIES") || metaTypeName.contains("METRICS") || metaTypeName.contains("Common") ){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if( secondaryAsPrimaryExceptions.contains(metaDWName)){
					metaType.setPrimary( true );
					metaType.setHidden(true);
				}else{
					metaType.setPrimary( false );
				}
			}else{
				metaType.setPrimary(true);
			}

			// Properties are initialized here for every type, before setNameProperty below looks
			// them up by URI.
			dwMetaType.initProperties(service);
		}
		
		// setNameProperty walks every metamodel in the map, not just this one, so each extension
		// call repeats that work for all types.
		setNameProperty(metaModels);
		
		// These two utility models take custom attributes only from their hidden extension types,
		// one type at a time. The method returns here, so none of the branches below runs for
		// them.
		if (dwMetaModel.getURI().equals("UTILITIES_QM/") || dwMetaModel.getURI().equals("UTILITIES_Common/")) { //$NON-NLS-1$ //$NON-NLS-2$

			Collection<DwMetaType> extensionTypes = dwMetaModel.getHiddenTypes().values();
			for (DwMetaType extType : extensionTypes) {
				handleExtensionProperties(extType, service);
			}
			return;
		}
		else if (dwMetaModel.getURI().equals("UTILITIES_CM/")) { //$NON-NLS-1$
			// handle CM extensions
			int handleCMSuccess = handleCMExtensionProperties(dwMetaModel, service);

			// Only -1 triggers the fallback scan. A result of 0, meaning the request or history
			// type is missing, is treated like success and adds nothing more.
			if (handleCMSuccess == -1) {
				// There was an error extracting the custom properties from the
				// table RQST_ATTRDEF.
				// Extract them from the EXT tables instead.
				Collection<DwMetaType> extensionTypes = dwMetaModel.getHiddenTypes().values();
				for (DwMetaType extType : extensionTypes) {
					handleExtensionProperties(extType, service);
				}
			}
		}
		else if(dwMetaModel.getURI().equals("RM/")){ //$NON-NLS-1$
			// handle RM extensions
			handleRMCustomProperties(dwMetaModel, service);
		}
		
		else if(dwMetaModel.getURI().equals("QM/")){ //$NON-NLS-1$
			// The test category type lives in the UTILITIES_QM model of the same endpoint and
			// becomes the referenced type of every category property created below. Only
			// ModelHandleException is caught, and it stops the remaining category calls.
			try {
				IMetaModel qmUtilMetaModel = MetaModelManager.getInstance().getMetaModel(dwMetaModel.getMetamodelType().getEndpoint(), "UTILITIES_QM/"); //$NON-NLS-1$
				IMetaType testCategoryMetaType = qmUtilMetaModel.getTypeByName("RIDW.VW_TEST_CATEGORY"); //$NON-NLS-1$
				
				// The third and fourth arguments name the id column in the lookup view and in the
				// base view, in that order. They are equal in most calls.
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_TESTCASE", "TESTCASE_ID", "TESTCASE_ID", "RIDW.VW_TESTCASE_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$ //$NON-NLS-2$
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_TESTPLAN", "TESPLAN_ID", "TESTPLAN_ID", "RIDW.VW_TESTPLAN_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$ //$NON-NLS-2$
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_TESTSUITE", "TESTSUITE_ID", "TESTSUITE_ID", "RIDW.VW_TESTSUITE_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$ //$NON-NLS-2$
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_EXECUTION_WORKITEM", "EXECWORKITEM_ID", "EXECWORKITEM_ID", "RIDW.VW_EXECWI_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_EXECUTION_RESULT", "EXECUTION_RESULT_ID", "EXECUTION_RESULT_ID", "RIDW.VW_EXECRESULT_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$
				handleRQMTestCategoryProperties(dwMetaModel, "RIDW.VW_TESTSCRIPT", "TESTSCRIPT_ID", "TESTSCRIPT_ID", "RIDW.VW_TESTSCRIPT_CATEGORY_LOOKUP", testCategoryMetaType, service); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (ModelHandleException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Runs the reference/attribute pass first and the relationship pass second over the same
	 * metamodel map. Both register queries with the shared DWEnumerationExtension instance.
	 */
	public static void setEnumerations(Map<String, IMetaModel> metaModels) {
		
		processReferencesAndAttributesAsEnumerations(metaModels);
		processRelationshipsAsEnumerations(metaModels);	
	}	
	
	/**
	 * Returns the fully qualified URIs of the properties hidden for a meta type.
	 * @param metaType Meta type to which the properties belong.
	 * @return The URIs of the hidden properties.
	 */
	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		// The normalized type URI is both the key into hiddenPropertiesByType and the prefix for
		// plain column entries.
		String metaTypeURI = QueryBuilderConstants.fixOdsTableName(metaType.getURI());
		List<String> fullyQualifiedHiddenProperties = new ArrayList<String>();
		List<String> hiddenProperties = hiddenPropertiesByType.get(metaTypeURI);
		if (hiddenProperties != null) {
			for (String prop : hiddenProperties) {
				// For the type CM/RIDW.VW_REQUEST: PLATFORM becomes CM/RIDW.VW_REQUEST.PLATFORM,
				// RIDW_VW_REQUEST_BUILD_ID__ref becomes the metamodel URI plus that name, and a
				// __NoChange entry only loses its suffix. The _ref test also matches names ending
				// in __ref.
				if (prop.endsWith("__link") || prop.endsWith("_ref") || prop.endsWith("__NoChange")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (prop.endsWith("__NoChange")){  //$NON-NLS-1$
						fullyQualifiedHiddenProperties.add(prop.replace("__NoChange", ""));  //$NON-NLS-1$  //$NON-NLS-2$
					}
					else{
						fullyQualifiedHiddenProperties.add(metaType.getMetaModel().getURI() + prop);
					}
				} else {
					fullyQualifiedHiddenProperties.add(metaTypeURI + "." + prop);  //$NON-NLS-1$
				}
			}
		}

		// Common columns are matched by substring against every property URI of the type. A URI
		// such as ...REQUEST_RESOLUTION_EXTERNAL_ID is hidden by EXTERNAL_ID, and a URI already
		// hidden above can appear in the list a second time. ISSOFTDELETED is hidden only when
		// soft-deleted records are configured as invisible.
		List<String> commonHiddenProperties = new ArrayList<String>();
		commonHiddenProperties.add("EXTERNAL_ID"); //$NON-NLS-1$
		commonHiddenProperties.add("EXTERNAL_KEY1"); //$NON-NLS-1$
		commonHiddenProperties.add("EXTERNAL_KEY2"); //$NON-NLS-1$
		if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
			commonHiddenProperties.add("ISSOFTDELETED"); //$NON-NLS-1$
		}

		for (IMetaProperty prop : metaType.getProperties(null)) {
			String propURI = prop.getURI();

			for (String hiddenPropName : commonHiddenProperties) {
				if (propURI.contains(hiddenPropName)) {
					fullyQualifiedHiddenProperties.add(propURI);
				}
			}
		}
	
		return fullyQualifiedHiddenProperties;
	}

	/**
	 * For each type in every metamodel, sets four things: the name property, the reference-id
	 * property, the database id properties taken from the primary key columns, and the URL
	 * property. A missing property is stored as null. Every type must be a DwMetaType, because of
	 * the unconditional cast further down.
	 */
	private void setNameProperty(Map<String,IMetaModel> metaModels) {
		for (IMetaModel metaModel : metaModels.values()) { 
			for (IMetaType metaType : metaModel.getTypes()) {
				IMetaProperty nameProperty = null;
				IMetaProperty urlProperty = null;
				IMetaProperty referenceIDProperty = null; 
				
				String tableName = QueryBuilderConstants.fixOdsTableName(metaType.getURI());
				// The normalized URI must contain a slash. For example, CM/RIDW.VW_REQUEST splits
				// into the metamodel id CM and the table RIDW.VW_REQUEST, and both parts are then
				// used to build property URIs.
				String metamodelId = tableName.substring(0, tableName.indexOf("/")); //$NON-NLS-1$
				tableName = tableName.substring(tableName.indexOf("/")+1); //$NON-NLS-1$
				String resultColumnPropertyName = QueryBuilderConstants.nameColumn;
				String resultColumnPropertyReferenceID = QueryBuilderConstants.referenceIDColumn;
				
				String propertyName = tableName+QueryBuilderConstants.dot+resultColumnPropertyName;
				String propertyReferenceID = tableName+QueryBuilderConstants.dot+resultColumnPropertyReferenceID;
				nameProperty = metaType.getProperty(metamodelId+"/"+propertyName, null); //$NON-NLS-1$ 
				if (nameProperty == null) {
					// Fall back to a name column named after the table: <TABLE>_NAME
					resultColumnPropertyName = tableName.substring(tableName.indexOf(QueryBuilderConstants.dot)+1);
					// Strip the VW_ prefix of the view name
					if (resultColumnPropertyName.toUpperCase(Locale.ENGLISH).startsWith("VW_")) { //$NON-NLS-1$
						resultColumnPropertyName = resultColumnPropertyName.substring(3);
					}
					// For example, RIDW.VW_TEAM loses its schema part and then VW_, leaving TEAM,
					// to which the underscore and the name column are appended before a second
					// lookup.
					resultColumnPropertyName =	resultColumnPropertyName + QueryBuilderConstants.underscore + QueryBuilderConstants.nameColumn;
					propertyName = tableName+QueryBuilderConstants.dot+resultColumnPropertyName;
					nameProperty = metaType.getProperty(metamodelId+"/"+propertyName, null); //$NON-NLS-1$ 
				}
				metaType.setNameProperty(nameProperty);
				referenceIDProperty = metaType.getProperty(metamodelId+"/"+propertyReferenceID, null);  //$NON-NLS-1$
				metaType.setReferenceIDProperty(referenceIDProperty);
				
				// A key column with no attribute of that name is looked up as its reference
				// property instead: dots become underscores and __ref is appended. The slot stays
				// null if neither exists. The array is set only when the type reports at least one
				// key column.
				String[] primaryKeyColumns = ((DwMetaType)metaType).getPrimaryKeyColumns();
				if( primaryKeyColumns != null && primaryKeyColumns.length > 0) {
					IMetaProperty[] dbID = new IMetaProperty[primaryKeyColumns.length];
					for ( int i=0; i<primaryKeyColumns.length; i++ ) {
						IMetaProperty prop;
						prop = metaType.getProperty(metamodelId+"/"+primaryKeyColumns[i], null, true); //$NON-NLS-1$
						if( prop == null ) {
							prop = metaType.getProperty(metamodelId+"/"+primaryKeyColumns[i].replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore)+"__ref", null, true); //$NON-NLS-1$ //$NON-NLS-2$
						}
						dbID[i] = prop;
					}
					metaType.setDbIDProperties(dbID);
				}
				propertyName = tableName+QueryBuilderConstants.dot+QueryBuilderConstants.urlColumn;
				urlProperty = metaType.getProperty(metamodelId+"/"+propertyName, null); //$NON-NLS-1$
				metaType.setURLProperty(urlProperty);
			}
		}
	}

	/**
	 * Only non-history extension types whose view passes isHidden are handled. That means a RICALM
	 * _EXT view or one of the three listed views. The index 3 tells extractRefAndValProperties
	 * which underscore-separated token names the value kind in current-state view names.
	 */
	private void handleExtensionProperties(IMetaType extType, BaseRestService service) {
		if (!(extType instanceof DwMetaType) || extType.getName().contains("HISTORY")) { //$NON-NLS-1$
			return;
		}

		DwMetaType extDwMetaType = (DwMetaType)extType;
		if (!isHidden(extDwMetaType.getDbTableName())) {
			return;
		}

		DwMetaProperty[] refProp = new DwMetaProperty[1];
		DwMetaProperty[] valProp = new DwMetaProperty[1];
		// The one-element arrays are output slots that extractRefAndValProperties fills. Either
		// slot may stay null.
		extractRefAndValProperties(extDwMetaType, refProp, valProp, service, 3);

		addExtensionProperties(extDwMetaType, refProp[0], valProp[0], service);
	}
	
	/**
	 * Picks the property that joins the extension view to its base table (refProp) and the
	 * property that holds the value (valProp). The first __ref property is the join. With fewer
	 * than two __ref properties, the value is the first property whose name contains .VAL or .VAR.
	 * With two or more, the second __ref is the value unless the first one is the value.
	 */
	private void extractRefAndValProperties(DwMetaType extType, DwMetaProperty[] refProp, 
			DwMetaProperty[] valProp, BaseRestService service, int nameId) {
		List <DwMetaProperty> refProps = new ArrayList <DwMetaProperty> ();
		for (IMetaProperty property : extType.getProperties(service)) {
			if (property.getURI().endsWith("_ref")) { //$NON-NLS-1$
				refProps.add((DwMetaProperty)property);
			}
		}
		if (refProps.size()>=1) {
			refProp[0] = refProps.get(0);
		}

		// Some extensions have 2 __refs - the first is for the base table and the second for the value
		if (refProps.size() < 2) {
			for (IMetaProperty metaProperty : extType.getAllProperties(service)) {
				if (metaProperty.getName().contains(".VAL") || metaProperty.getName().contains(".VAR")) { //$NON-NLS-1$ //$NON-NLS-2$
					valProp[0] = (DwMetaProperty)metaProperty;
					break;
				}
			}
		} else {  // More than 1 properties ending with __ref
			valProp[0] = refProps.get(1);

			// The table-side reference is the one whose name lacks _EXT_VAL_. When the first __ref
			// carries it, the roles are reversed.
			if (refProp[0].getName().contains("_EXT_VAL_")) { //$NON-NLS-1$
				// Swap the Properties as the first is the table property and the second is the value property.
				refProp[0] = refProps.get(1);
				valProp[0] = refProps.get(0);
			}
			
			if (valProp[0].getName().contains("_EXT_VAL_") && valProp[0].getName().contains("ID__ref")) { //$NON-NLS-1$ //$NON-NLS-2$
				// For a value name such as RICALM_VW_RQST_ITERATION_EXT_VAL_ITERATION_ID__ref,
				// splitting on underscores puts ITERATION at index 3. History view names have one
				// more token (HISTORY) before it, which is why the history pass uses 4. The value
				// is then replaced by the _EXT.ITERATION_NAME column, with _EXT.VAL_ITERATION_ID
				// recorded as its id equivalent.
				String[] name = valProp[0].getName().split("_"); //$NON-NLS-1$
				// Category value id columns carry a REQUEST_ prefix
				String prefix = ""; //$NON-NLS-1$
				if (valProp[0].getName().contains("CATEGORY")) { //$NON-NLS-1$
					prefix = "REQUEST_"; //$NON-NLS-1$
				}
				if(name[nameId] != null) {
					String valId = "_EXT.VAL_"+prefix+name[nameId]+"_ID"; //$NON-NLS-1$//$NON-NLS-2$
					String valName = "_EXT."+name[nameId]+"_NAME"; //$NON-NLS-1$//$NON-NLS-2$
					DwMetaProperty nameProperty = null;
					DwMetaProperty idProperty = null;
					for (IMetaProperty metaProperty : extType.getAllProperties(service)) {
						if(metaProperty.getName().endsWith(valName)) {
							nameProperty = (DwMetaProperty)metaProperty;
						} else if(metaProperty.getName().endsWith(valId)) {
							idProperty = (DwMetaProperty)metaProperty;
						}
					}
					if (nameProperty != null) {
						valProp[0] = nameProperty;
						// Category values keep the name column but get no id equivalent. Their id
						// column carries the extra REQUEST_ prefix set above.
						if (idProperty != null && !nameProperty.getName().contains("CATEGORY")) { //$NON-NLS-1$
							valProp[0].setIdEquivalentProperty(idProperty);
						}
					}
				}
				if(valProp[0].getName().contains("RESOURCE_EXT")) //$NON-NLS-1$
				{
					valProp[0].setOfUserType(true);
				}
			}
		}
	}

	/**
	 * Turns each distinct attribute name in one extension view into a property on the view's base
	 * type. It finds the base table from the reference joins and collects names, plus project ids
	 * when the base has a project property. For the request and request history string views it
	 * also detects enumeration-backed names. Each property filters the extension rows with NAME
	 * equal to its own name.
	 */
	private void addExtensionProperties(DwMetaType extDwMetaType, DwMetaProperty refProp, DwMetaProperty valProp, 
											BaseRestService service) {
		// For CM extensions, extension tables are like RICALM.VW_RQST_INT_EXT
		// and the first join of a reference property is with:
		//.....REQUEST      "RICALM.VW_RQST_INT_EXT.REQUEST_ID = CM/RIDW.VW_REQUEST.REQUEST_ID",
		// Other tables are generic rules where the first time in the join is extension table.
		
		String extensionTable = extDwMetaType.getDbTableName();
		String baseTableJoinColumn = null;

		if (refProp == null) return;
		// Go through the joins to find the one referring to the base data table
		for (String[] joins : refProp.getJoins()) {
			for (String join : joins) {
				if (!join.startsWith(extensionTable + QueryBuilderConstants.dot)) { 
					baseTableJoinColumn = join; // baseTableJoinColumn = baseTableName + ".REQUEST_ID"
					break;
				}
			}
			if (baseTableJoinColumn != null) break;
		}
		
		if (baseTableJoinColumn == null) return;

		int ix = baseTableJoinColumn.lastIndexOf("."); //$NON-NLS-1$
		if (ix < 0) return;
		String baseTableName = baseTableJoinColumn.substring(0, ix); // Strip the column name
		
		DwMetaManager dwMetaManager = DwMetaManager.getInstance(extDwMetaType.getEndpoint());
		
		// The base type is found through the endpoint's URI-to-class map using the bare table
		// name, without a metamodel prefix.
		D2rqClass baseTableClass = (D2rqClass)dwMetaManager.getMetaTypeUriToClassMap().get(baseTableName);
		if (baseTableClass == null) return;
		DwMetaType baseDwMetaType = baseTableClass.getDwMetaType();
		if (baseDwMetaType == null) return;
		FileUtils.debug("LD>  baseDwMetaType: " + baseDwMetaType.getURI()); //$NON-NLS-1$
		
		String nameColumn = extensionTable + ".NAME"; //$NON-NLS-1$
	
		IMetaProperty projectProperty = baseDwMetaType.getProjectProperty();

		Map<String, List<String>> propertiesWithProjectList = new HashMap<String, List<String>>();
		StringBuilder sql = new StringBuilder();
		// With a project property, one row per project and attribute name is read, restricted to
		// PROJECT_ID > -1 and ordered by name so the loop below can group consecutive rows. The
		// first reference join pair becomes the ON clause. Without a project property only the
		// distinct names are read.
		if(projectProperty != null) {
			sql.append("SELECT DISTINCT ").append(baseTableName).append(QueryBuilderConstants.dot).append("PROJECT_ID, ").append(nameColumn) //$NON-NLS-1$ //$NON-NLS-2$ 
				.append("\nFROM ").append(baseTableName).append(" INNER JOIN ").append(extensionTable) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\nON ").append(refProp.getJoins().get(0)[0]).append(" = ").append(refProp.getJoins().get(0)[1]) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\nWHERE ").append(baseTableName).append(".PROJECT_ID > -1") //$NON-NLS-1$ //$NON-NLS-2$
				.append("\nORDER BY ").append(nameColumn); //$NON-NLS-1$
		} else {
			sql.append("SELECT DISTINCT ").append(nameColumn).append("\nFROM ").append(extensionTable); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String currentPropertyId = null;
		List<String> currentProjectList = null;
		try{
			QueryRunner queryRunner = new QueryRunner(service, sql.toString(), extDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
			IQueryResults queryResults = queryRunner.runQuery();
			Iterator<QueryResultsEntry> results = queryResults.iterator();
			// A new project list starts each time the name changes, so the grouping relies on the
			// ORDER BY. Without a project property each name maps to null, and the properties
			// built later get no project list.
			while (results.hasNext()) {
				QueryResultsEntry oneResult = (QueryResultsEntry)results.next();
				String propertyId  = (String)oneResult.get("name"); //$NON-NLS-1$
				if( !propertyId.equals(currentPropertyId) ){
					currentPropertyId = propertyId;
					if( projectProperty != null ) {
						currentProjectList = new ArrayList<String>();
					}
					propertiesWithProjectList.put(currentPropertyId, currentProjectList);
				}
				if( projectProperty != null ) {
					currentProjectList.add((String)oneResult.get("project_id")); //$NON-NLS-1$
				}
			}
		}catch (Exception e){
			logger.error(e.getMessage(), e);
		}

		if(propertiesWithProjectList.isEmpty()) {
			return;
		} else if((propertiesWithProjectList.size() == 1) && (propertiesWithProjectList.keySet().iterator().next().trim().equals("Info not available"))) { //$NON-NLS-1$
			return;
		}

		String dbVendor = extDwMetaType.getEndpoint().getDatabaseVendorName().trim();
		Map<String, String> propertiesWithEnumerationId = new HashMap<String, String>();
		Map<String, String> multiValuePropertiesWithEnumerationId = new HashMap<String, String>();
		
		// Check if some are enumerations and sync them up with enum properties
		if ((baseTableName.equals("RIDW.VW_REQUEST") || baseTableName.equals("RICALM.VW_RQST_HISTORY")) && extensionTable.contains("STRING")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sql.delete(0, sql.length());
			try{
				if (extensionTable.contains("STRING_EXT")) { //$NON-NLS-1$
					
					// 1. Find the enumeration names for all properties in the extensionTable
					sql.append("SELECT DISTINCT ").append("ENUM.ENUMERATION_NAME, EXT.NAME") //$NON-NLS-1$ //$NON-NLS-2$
						.append("\nFROM ").append(requestEnumTable).append(" ENUM") //$NON-NLS-1$ //$NON-NLS-2$
						.append("\nINNER JOIN ").append(extensionTable).append(" EXT ON ").append("ENUM.EXTERNAL_ID = EXT.VAL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.append("\nINNER JOIN ").append(baseTableName).append(" REQ ON ").append("REQ.REQUEST_ID = ").append("EXT.REQUEST_ID AND ").append("REQ.PROJECT_ID = ENUM.PROJECT_ID") //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ 
						.append("\nWHERE EXT.VAL IS NOT NULL AND EXT.VAL <> 'Unassigned'") //$NON-NLS-1$
						.append("\nORDER BY EXT.NAME"); //$NON-NLS-1$
		
					QueryRunner queryRunner = new QueryRunner(service, sql.toString(), extDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
					IQueryResults queryResults = queryRunner.runQuery();
					processEnumerationValues(propertiesWithEnumerationId, queryResults);
				}
				
				if (extensionTable.contains("STRING_M_EXT")) { //$NON-NLS-1$
					
					// Multi-valued values are strings that start and end with |. The db2z branch
					// joins on project only and returns VAL and EXTERNAL_ID, leaving
					// processEnumerationValuesManually to test containment in Java. Other vendors
					// test containment in SQL, with || concatenation for derby and nested CONCAT
					// otherwise.
					if ("db2z".equals(dbVendor)){ //$NON-NLS-1$
						
						sql.append("SELECT DISTINCT E.ENUMERATION_NAME, L.NAME, L.VAL, E.EXTERNAL_ID\n") //$NON-NLS-1$
							.append("FROM (SELECT DISTINCT A.NAME, A.VAL, B.PROJECT_ID\n") //$NON-NLS-1$
							.append("      FROM ").append(extensionTable).append(" A\n") //$NON-NLS-1$ //$NON-NLS-2$
							.append("      INNER JOIN ").append(baseTableName).append(" B ON A.REQUEST_ID = B.REQUEST_ID\n") //$NON-NLS-1$ //$NON-NLS-2$
							.append("      WHERE A.VAL IS NOT NULL AND A.VAL LIKE '|%|') L\n") //$NON-NLS-1$
							.append("INNER JOIN RICALM.VW_RQST_ENUMERATION E ON L.PROJECT_ID = E.PROJECT_ID ") //$NON-NLS-1$ 
							.append("WHERE E.ENUMERATION_NAME LIKE 'enumerationList%' AND E.EXTERNAL_ID IS NOT NULL\n") //$NON-NLS-1$
							.append("ORDER BY L.NAME"); //$NON-NLS-1$
						
						QueryRunner queryRunner = new QueryRunner(service, sql.toString(), extDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
						IQueryResults queryResults = queryRunner.runQuery();
						processEnumerationValuesManually(multiValuePropertiesWithEnumerationId, queryResults);
						
					}else{
						// 1. Find the enumeration names for all properties in the extensionTable
						sql.append("SELECT DISTINCT E.ENUMERATION_NAME, L.NAME\n") //$NON-NLS-1$
							.append("FROM (SELECT DISTINCT A.NAME, A.VAL, B.PROJECT_ID\n") //$NON-NLS-1$
							.append("      FROM ").append(extensionTable).append(" A\n") //$NON-NLS-1$ //$NON-NLS-2$
							.append("      INNER JOIN ").append(baseTableName).append(" B ON A.REQUEST_ID = B.REQUEST_ID\n") //$NON-NLS-1$ //$NON-NLS-2$
							.append("      WHERE A.VAL IS NOT NULL AND A.VAL LIKE '|%|') L\n") //$NON-NLS-1$
							.append("INNER JOIN RICALM.VW_RQST_ENUMERATION E ON L.VAL LIKE ");  //$NON-NLS-1$
						if ("derby".equals(dbVendor)){ //$NON-NLS-1$
							sql.append("'%|' || E.EXTERNAL_ID || '|%'\n"); //$NON-NLS-1$
						} else {
							sql.append("CONCAT(CONCAT('%|', E.EXTERNAL_ID), '|%')\n"); //$NON-NLS-1$
						}
						sql.append("WHERE E.ENUMERATION_NAME LIKE 'enumerationList%' AND E.EXTERNAL_ID IS NOT NULL AND L.PROJECT_ID = E.PROJECT_ID\n") //$NON-NLS-1$
							.append("ORDER BY L.NAME"); //$NON-NLS-1$
		
						QueryRunner queryRunner = new QueryRunner(service, sql.toString(), extDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
						IQueryResults queryResults = queryRunner.runQuery();
						processEnumerationValues(multiValuePropertiesWithEnumerationId, queryResults);
					}
				}
			} catch(Exception e) {
				// Errors here are logged, and properties are still created from whatever
				// enumeration matches were read. Attributes without a match become plain values.
				logger.error(e.getMessage(), e );
			}
		}
		
		List<IMetaProperty> list = new ArrayList<IMetaProperty>();
		for (String propName : propertiesWithProjectList.keySet()) {
			
			boolean isRankingSpecialProperty = 	propName.equals(RANK_PROPERTY_NAME);
			 
			if (isRankingSpecialProperty && "derby".equals(dbVendor)) { //$NON-NLS-1$
				// RANKING does not work on DERBY so don't create the custom property ext_Ranking
				continue;
			}
			else {
				// Spaces and both quote characters become underscores so the name is usable inside
				// a URI. For example, my attr's becomes .ext_my_attr_s.
				String extPropName = ".ext_" + propName.replace(" ", "_").replace("'","_").replace("\"", "_"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
				D2rqProperty d2rqProperty = dwMetaManager.createD2RqProperty();
				d2rqProperty.setPropertyUri(baseTableName + extPropName);
				d2rqProperty.setJoins(refProp.getJoins());
				// With no value property, the raw VAL column of the extension view holds the
				// value.
				if (valProp == null) {
					d2rqProperty.setColumn(extensionTable + ".VAL"); //$NON-NLS-1$
				}
				
				String propertyUri = d2rqProperty.getPropertyUri();
				String displayName;
				
				if (isRankingSpecialProperty) {
					displayName = "Rank"; //$NON-NLS-1$
				}
				else {
					displayName = propName;
					int index = propName.indexOf("com.ibm.team.apt.attribute"); //$NON-NLS-1$
					if (index > -1) {
						// The three namespace prefixes tested are 26, 16 and 12 characters long.
						// The offsets 27, 17 and 13 therefore also skip the dot that follows each
						// one, so the longest matching prefix is removed first.
						displayName = propName.substring(index + 27);
					} else {
						index = propName.indexOf("com.ibm.team.apt"); //$NON-NLS-1$
						if (index > -1) {
							displayName = propName.substring(index + 17);
						} else {
							index = displayName.indexOf("com.ibm.team"); //$NON-NLS-1$
							if (index > -1) {
								displayName = propName.substring(index + 13);
							}
						}
					}
					// Dots and underscores become spaces, and then the first letter and each
					// letter after a space are upper-cased. For example, story_points.estimate
					// becomes Story Points Estimate.
					displayName = displayName.replace(".", " ").replace("_", " "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
					// Capitalize the first letters
					StringBuffer result = new StringBuffer(displayName);
					index = -1;
					do {
						index++;
						if( index<displayName.length() && Character.isLowerCase(displayName.charAt(index)) ) {
							result.replace(index, index+1, String.valueOf(Character.toUpperCase(displayName.charAt(index))));
						}
						index = displayName.indexOf(" ", index);	 //$NON-NLS-1$
					} while(index > -1);
					displayName = result.toString();
				}
	
				//Check for existing property
				propertyUri = checkForExistingPropertyUri(baseDwMetaType, propertyUri, service);
	
				if (isRankingSpecialProperty) {
					
					// Blank or null values rank as NULL, and the remaining values get dense_rank
					// over the value order. The marker comments around the expression match those
					// used in createProperties.
					String sqlExpression = " /*validate_off{*/ (CASE WHEN (" + //$NON-NLS-1$
							extensionTable + ".VAL IS NULL OR " + //$NON-NLS-1$
							extensionTable + ".VAL = ' ') THEN NULL ELSE" +//$NON-NLS-1$
							" (dense_rank() OVER ( ORDER BY CASE WHEN " + //$NON-NLS-1$
							extensionTable + ".VAL = ' ' THEN NULL ELSE " + //$NON-NLS-1$
							extensionTable + ".VAL END)) END) /*}*/"; //$NON-NLS-1$
					
					d2rqProperty.setQueryExpression(sqlExpression);
				}
				
				DwMetaProperty dwProperty = new DwMetaProperty(
						baseDwMetaType, baseDwMetaType.getOwner().getURI() + (propertyUri), propertyUri, displayName, d2rqProperty);
				dwProperty.addDisplayName(null, displayName);
				Collection<String> projectIds = propertiesWithProjectList.get(propName);
				if( projectIds != null ){
					dwProperty.setProjects(projectIds);
				}
				
				if(valProp == null) {
					String propValueType = getExtPropValueType(extensionTable);
					dwProperty.setType(propValueType);
				} else {
					dwProperty.copyReferenceProp(valProp);
				}
				List<String[]> joins = new ArrayList<String[]>(d2rqProperty.getJoins().size());
				for (String[] join : d2rqProperty.getJoins()) {
					joins.add(join);
				}
				// This extra pair filters the extension rows to this attribute. Single quotes are
				// doubled, so O'Brien becomes 'O''Brien'.
				String[] nameJoin = new String[2];
				nameJoin[0] = nameColumn;
				nameJoin[1] = "'" + propName.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				joins.add(nameJoin);
				
				String columnName = null;
				String enumValuesSql = null;
				String enumPropName = propertiesWithEnumerationId.get(propName); 
				String multiValEnumPropName = multiValuePropertiesWithEnumerationId.get(propName);
				
				if (isRankingSpecialProperty) {
					// Exclude this property from the conditions
					dwProperty.setIsExcludedFromConditions(true);
				} else if (enumPropName != null || multiValEnumPropName != null) {
					
					// The value column is read before the column is switched to LITERAL_NAME
					// further down. The enumeration join must compare EXTERNAL_ID with the stored
					// value, not with the label.
					String column = dwProperty.getColumn();
			
					// Add Join with the enumeration table RICALM.REQUEST_ATTRDEF
					nameJoin = new String[4];
					nameJoin[0] = "RICALM.REQUEST_ATTRDEF.REQUEST_TYPE_ID"; //$NON-NLS-1$
					nameJoin[1] = dwProperty.getOwner().getName()+".REQUEST_TYPE_ID"; //$NON-NLS-1$
					nameJoin[2] = "RICALM.REQUEST_ATTRDEF.NAME"; //$NON-NLS-1$
					nameJoin[3] = "NAME"; //$NON-NLS-1$
					joins.add(nameJoin);

					// Add Join with the enumeration table RICALM.VW_RQST_ENUMERATION
					nameJoin = new String[4];
					nameJoin[0] = "RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID"; //$NON-NLS-1$
					nameJoin[1] = column;
					nameJoin[2] = "RICALM.VW_RQST_ENUMERATION.PROJECT_ID"; //$NON-NLS-1$
					nameJoin[3] = "PROJECT_ID"; //$NON-NLS-1$
					joins.add(nameJoin);
					
					// Match the enumeration name with the attribute datatype
					nameJoin = new String[2];
					nameJoin[0] = "RICALM.VW_RQST_ENUMERATION.ENUMERATION_NAME"; //$NON-NLS-1$
					nameJoin[1] = "RICALM.REQUEST_ATTRDEF.DATATYPE"; //$NON-NLS-1$
					joins.add(nameJoin);
					
					columnName = "RICALM.VW_RQST_ENUMERATION.LITERAL_NAME"; //$NON-NLS-1$

					// Get the possible enumeration values
					String enumerationName = enumPropName;					
					dwProperty.setIsEnumerationProperty(true);
					
					// A name found by the multi-valued query makes the property multi-valued and
					// takes that enumeration name, even if the single-valued query also matched
					// it.
					if (multiValEnumPropName != null) {
						dwProperty.setEnumPropertyKind(EnumPropertyKind.MULTI_VALUES);
						enumerationName = multiValEnumPropName;
					}

					enumValuesSql = 
						"SELECT DISTINCT RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID AS id, RICALM.VW_RQST_ENUMERATION.LITERAL_NAME AS name,\n" + //$NON-NLS-1$
						"RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID AS name1\n" +  //$NON-NLS-1$
						"FROM RICALM.VW_RQST_ENUMERATION\n" +  //$NON-NLS-1$
						"WHERE RICALM.VW_RQST_ENUMERATION.ENUMERATION_NAME = '"+enumerationName.replace("'", "''")+"'\n";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

					// The placeholder constant followed by the project id column is appended in
					// the form DWEnumerationExtension expects for enumeration queries.
					enumValuesSql += DWEnumerationExtension.ProjectIdColumnHolder + "RICALM.VW_RQST_ENUMERATION.PROJECT_ID"; //$NON-NLS-1$

					DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);
				}

				dwProperty.setJoins(joins);
				dwProperty.setIsCustomProperty(true);
				if (columnName != null) {
					dwProperty.setColumn(columnName);
				}
				if (enumValuesSql != null) {
					DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);
				}
				list.add(dwProperty);
			}
		}

		// All new properties are added to the base type in one call after the loop.
		baseDwMetaType.addProperties(list);
	}
	
	/**
	 * Collects the attribute-definition rows that share one attribute name. equals is not
	 * overridden, so each instance is a distinct HashSet member. projectsIdsAndTypes maps a
	 * project id to the work item type names that define the attribute there.
	 */
	private static class CustomProperty {
		public CustomProperty(String name) {
			this.name = name;
		}
		public String name;
		public String displayName;		
		public Set<String> datatypes = new HashSet<String>();
		private Map<String, Set<String>> projectsIdsAndTypes = new HashMap<String, Set<String>> ();
		public boolean isEnum = false;
		public boolean isEnumList = false;
		public PropertyConflict conflict = null;

		/**
		 * Merges a type name into the set for the project, creating the set the first time that
		 * project is seen.
		 */
		public void addProjectAndType(String projectId, String typeName) {
			Set<String> types = projectsIdsAndTypes.get(projectId);
			if (types == null) {
				types = new HashSet<String>();
			}
			types.add(typeName);
			projectsIdsAndTypes.put(projectId, types);
		}

	}
	

	// Handle RICALM CM custom properties
	private int handleCMExtensionProperties(DwMetaModel dwMetaModel, BaseRestService service) {

		// Obtain the request meta type
		DwMetaManager dwMetaManager = DwMetaManager.getInstance(dwMetaModel.getMetamodelType().getEndpoint());
		// Returns 1 after creating request and history properties. It returns 0 if the request or
		// history type is missing, and that stops processing without the fallback. It returns -1
		// if a definition query cannot be built, reports an error, or finds no definitions, so the
		// caller scans the extension views instead.
		D2rqClass requestTableClass = (D2rqClass)dwMetaManager.getMetaTypeUriToClassMap().get("RIDW.VW_REQUEST"); //$NON-NLS-1$
		if (requestTableClass == null) {
			return 0;
		}
		DwMetaType requestDwMetaType = requestTableClass.getDwMetaType();
		if (requestDwMetaType == null) {
			return 0;
		}
		
		Set<String> enumerationNames = new HashSet<String>();
		StringBuilder sql = new StringBuilder();
		// The first query finds which datatypes are enumeration names, meaning the same project
		// has a matching enumeration. Soft-deleted definitions are excluded unless configured as
		// visible.
		if(AppConfiguration.getInstance().softDeleteRecordsAreVisible()){
			sql.append("SELECT DISTINCT ATTR.DATATYPE") //$NON-NLS-1$
					.append("\nFROM RICALM.VW_RQST_ATTRDEF_EXT ATTR") //$NON-NLS-1$
					.append("\nINNER JOIN RICALM.VW_RQST_ENUMERATION ENUM ON ENUM.PROJECT_ID = ATTR.PROJECT_ID AND ENUM.ENUMERATION_NAME = ATTR.DATATYPE"); //$NON-NLS-1$
		}else{
			sql.append("SELECT DISTINCT ATTR.DATATYPE") //$NON-NLS-1$
					.append("\nFROM RICALM.VW_RQST_ATTRDEF_EXT ATTR") //$NON-NLS-1$
					.append("\nINNER JOIN RICALM.VW_RQST_ENUMERATION ENUM ON ENUM.PROJECT_ID = ATTR.PROJECT_ID AND ENUM.ENUMERATION_NAME = ATTR.DATATYPE AND ATTR.ISSOFTDELETED = 0"); //$NON-NLS-1$
		}

		QueryRunner queryRunner = null;
		IQueryResults queryResults;
		try {
			queryRunner = new QueryRunner(service, sql.toString(), requestDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
		} catch (Exception e) { // SQL Exception 
			logger.error(e.getMessage(), e);
			return -1;
		}
		queryResults = queryRunner.runQuery();
		
		Iterator<QueryResultsEntry> results = queryResults.iterator();
		// A response error is treated like an unavailable definition table, and the caller falls
		// back to the old scan.
		if(queryResults == null || queryResults.hasQueryResponseError() != null) { 
			logger.warn("Error encountered while querying the data warehouse for custom attributes in the RQST_ATTRDEF table. This is likely because of a version mismatch between JTS, DCC, and Report Builder. For now, custom attributes will be found the old way.");					 //$NON-NLS-1$
			return -1;
		}
		while (results.hasNext()) {
			QueryResultsEntry oneResult = results.next();
			enumerationNames.add((String)oneResult.get("datatype"));//$NON-NLS-1$
		}

		sql.delete(0, sql.length());
		// The second query reads every definition ordered by name and project. The grouping loop
		// below depends on rows with the same name being adjacent.
		if (AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
			sql.append("SELECT DISTINCT T.NAME AS name, T.LABEL as display_name, T.DATATYPE as datatype, ") //$NON-NLS-1$
			.append("T.PROJECT_ID as project_id, T.REQUEST_TYPE_NAME as type_name") //$NON-NLS-1$
			.append("\nFROM RICALM.VW_RQST_ATTRDEF_EXT T") //$NON-NLS-1$
			.append("\nWHERE T.REQUEST_ATTRDEF_ID > -1") //$NON-NLS-1$
			.append("\nORDER BY name, project_id"); //$NON-NLS-1$
		} else {
			sql.append("SELECT DISTINCT T.NAME AS name, T.LABEL as display_name, T.DATATYPE as datatype, ") //$NON-NLS-1$
			.append("T.PROJECT_ID as project_id, T.REQUEST_TYPE_NAME as type_name") //$NON-NLS-1$
			.append("\nFROM RICALM.VW_RQST_ATTRDEF_EXT T") //$NON-NLS-1$
			.append("\nWHERE T.REQUEST_ATTRDEF_ID > -1 AND T.ISSOFTDELETED = 0") //$NON-NLS-1$
			.append("\nORDER BY name, project_id"); //$NON-NLS-1$
		}

		try {
			queryRunner = new QueryRunner(service, sql.toString(), requestDwMetaType.getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
		} catch (Exception e) { // SQL Exception 
			logger.error(e.getMessage(), e);
			return -1;
		}
		queryResults = queryRunner.runQuery();
		results = queryResults.iterator();
		// No definitions at all also sends the caller to the extension-view scan.
		if(!results.hasNext()) {
			logger.warn("There were no custom attributes found in the RQST_ATTRDEF table. This is likely because DCC is not at the latest version, the DCC jobs haven't been run yet, or the data source needs to be refreshed. Try running the data collection jobs and then refreshing the data source. For now, custom attributes will be found the old way."); //$NON-NLS-1$
			return -1;
		}
		
		HashSet<CustomProperty> customProperties = new HashSet<CustomProperty>();
		CustomProperty currentProperty = null;
		String currentPropertyName = null;
		String currentDisplayName = null;
		String currentDatatype = null;
		Set<String> displayNames = new HashSet<String>();
		Set<String> datatypes = new HashSet<String>();
		
		// Rows are folded into one CustomProperty per name, and later rows are compared with the
		// first row of that name. The same datatype with another label is a name conflict. Another
		// datatype is merged if both are enumerations of the same kind, single or list. Any other
		// datatype is a target conflict and that datatype is not kept.
		while (results.hasNext()) {
			QueryResultsEntry oneResult = results.next();
			
			String propertyName = (String)oneResult.get("name"); //$NON-NLS-1$
			String displayName = (String)oneResult.get("display_name"); //$NON-NLS-1$
			String datatype = (String)oneResult.get("datatype"); //$NON-NLS-1$
			
			boolean isEnum = false;
			boolean isEnumList = false;
			if (datatype != null && enumerationNames.contains(datatype)) {
				isEnum = true;
				if (datatype.startsWith("enumerationList$")) { //$NON-NLS-1$
					isEnumList = true;
				}
			}
		
			// For example, rows (prio, Priority, enumA), (prio, Prio, enumA), (prio, Priority,
			// enumB), all single enumerations, give display names {Priority, Prio} with a name
			// conflict and datatypes {enumA, enumB}. The display name becomes Prio, Priority.
			if (!propertyName.equals(currentPropertyName)){
				currentPropertyName = propertyName;
				currentDisplayName = displayName;
				currentDatatype = datatype;
				currentProperty = new CustomProperty(propertyName);
				displayNames.clear();
				datatypes.clear();
				if( displayName != null ) {
					displayNames.add(displayName);
				}
				if( datatype != null && isEnum ) {
					datatypes.add(datatype);
				}
				currentProperty.isEnum = isEnum;
				currentProperty.isEnumList = isEnumList;
			
				customProperties.add(currentProperty);					
			}else if (currentDatatype.equals(datatype)){
				if (!currentDisplayName.equals(displayName)){
					// Set the conflict
					displayNames.add(displayName);

					currentProperty.conflict = PropertyConflict.PropertyNames;
					String warningMessage = "Custom property '" + currentDisplayName + "' with ID " + currentProperty.name + //$NON-NLS-1$ //$NON-NLS-2$ 
					 " was defined with another name: " + displayName; //$NON-NLS-1$
					logger.warn(warningMessage); 
				}

			}else{
				if (isEnum && currentProperty.isEnum && currentProperty.isEnumList == isEnumList) {

					if (!currentDisplayName.equals(displayName)) {
						// Set the conflict
						displayNames.add(displayName); 

						currentProperty.conflict = PropertyConflict.PropertyNames;
						String warningMessage = "Custom property '" + currentDisplayName + "' with ID " + currentProperty.name + //$NON-NLS-1$ //$NON-NLS-2$ 
						 " was defined with another name: " + displayName; //$NON-NLS-1$
						logger.warn(warningMessage); 
					}

					datatypes.add(datatype);
				} else {
					currentProperty.conflict = PropertyConflict.PropertyTargets;
					String warningMessage = "Custom property '" + currentDisplayName + "' with ID " + currentProperty.name + //$NON-NLS-1$ //$NON-NLS-2$
						" was defined with another type: " + datatype; //$NON-NLS-1$
					logger.warn(warningMessage); 
				}
			}

			// The display name is rebuilt after every row by joining the sorted distinct labels,
			// so the final value reflects all rows of the name.
			List<String> sortedNames= new ArrayList<String> (displayNames);			
			Collections.sort(sortedNames);
			
			StringBuilder joinedNames = new StringBuilder();
			for (String oneName : sortedNames) {
				if (joinedNames.length() > 0) {
					joinedNames.append(", "); //$NON-NLS-1$
				}
				joinedNames.append(oneName);
			}
			
			currentProperty.displayName = joinedNames.toString();
			
			// Enumerations keep every merged enumeration name. Other attributes keep only the
			// datatype of their first row.
			if( currentProperty.isEnum ) {
				currentProperty.datatypes.addAll(datatypes);
			} else {
				currentProperty.datatypes.add(currentDatatype);
			}
			
			// Projects and work item types are recorded for every row, including rows that caused
			// a conflict.
			currentProperty.addProjectAndType((String)oneResult.get("project_id"), (String)oneResult.get("type_name")); //$NON-NLS-1$ //$NON-NLS-2$
		
		}

		String dbVendor = requestDwMetaType.getEndpoint().getDatabaseVendorName().trim();
		
		// The rank attribute has no definition row, so it is added by hand with the smallString
		// datatype, which routes it to the small string extension view.
		if (!"derby".equals(dbVendor)){ //$NON-NLS-1$
			// Ranking is not supported on Derby, so only add it for other databases
		
			// Need to manually add the ranking feature
			currentProperty = new CustomProperty(RANK_PROPERTY_NAME);
			customProperties.add(currentProperty);					
			currentProperty.displayName = "Rank"; //$NON-NLS-1$
			currentProperty.datatypes.add("smallString");//$NON-NLS-1$
		}
		
		// The request pass uses the current-state views and index 3. createProperties removes
		// unknown datatypes from each CustomProperty, so the history pass and both link passes
		// work with the cleaned sets.
		List<IMetaProperty> list = createProperties(dwMetaModel, service, dwMetaManager, requestDwMetaType, customProperties, datatypeToExtensionTableMap, complexCustomAttrLinkTypes, 3);
		requestDwMetaType.addProperties(list);

		createComplexCustomLinks(complexCustomAttrLinkTypes, dwMetaManager, requestDwMetaType, customProperties);

		// Do the same thing for RQST_HISTORY table.
		D2rqClass requestHistoryTableClass = (D2rqClass)dwMetaManager.getMetaTypeUriToClassMap().get("RICALM.VW_RQST_HISTORY"); //$NON-NLS-1$
		if (requestHistoryTableClass == null) {
			return 0;
		}
		DwMetaType requestHistoryDwMetaType = requestHistoryTableClass.getDwMetaType();
		if (requestHistoryDwMetaType == null) {
			return 0;
		}
		
		// Same CustomProperty objects as the request pass, but with the history views, the history
		// link definitions and index 4 for the extra HISTORY token in view names.
		list = createProperties(dwMetaModel, service, dwMetaManager, requestHistoryDwMetaType, customProperties, datatypeToHistoryExtensionTableMap, complexCustomHistAttrLinkTypes, 4);
		requestHistoryDwMetaType.addProperties(list);	

		createComplexCustomLinks(complexCustomHistAttrLinkTypes, dwMetaManager, requestHistoryDwMetaType, customProperties);

		return 1;
	}

	/**
	 * For each collected attribute, chooses its extension view and value columns, then builds a
	 * DwMetaProperty on the base type. The property is joined to the view, filtered by attribute
	 * name and, for enumerations, joined to the enumeration and attribute-definition views.
	 * Attributes that cannot be placed are logged and skipped, so the returned list can be shorter
	 * than the input.
	 */
	private List<IMetaProperty> createProperties(DwMetaModel dwMetaModel, BaseRestService service, DwMetaManager dwMetaManager, DwMetaType baseDwMetaType, Collection<CustomProperty> customProperties, Map<String, String> enumDatatypeToExtensionTable, Map<String, String[]> customLinkTypes, int nameId) {
		
		String dbVendor = baseDwMetaType.getEndpoint().getDatabaseVendorName().trim();
		
		List<IMetaProperty> list = new ArrayList<IMetaProperty>();	
		
		for( Iterator<CustomProperty> iterator = customProperties.iterator(); iterator.hasNext();) { 
			
			CustomProperty customProperty = iterator.next();
			
			boolean isRankingSpecialProperty = 	customProperty.name.equals(RANK_PROPERTY_NAME);
			 
			if (isRankingSpecialProperty && "derby".equals(dbVendor)) { //$NON-NLS-1$
				// RANKING does not work on DERBY so don't create the custom property ext_Ranking
				continue;
			}
			
			String extPropName = ".ext_" + customProperty.name.replace(" ", "_").replace("'","_").replace("\"", "_"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	
			D2rqProperty d2rqProperty = dwMetaManager.createD2RqProperty();
			d2rqProperty.setPropertyUri(baseDwMetaType.getDbTableName() + extPropName);
			String dataTypeExtTable = null;

			// Non-enumeration datatypes are kept if they have an extension view or a complex link
			// definition. Those kept only for a link stay in the set so createComplexCustomLinks
			// can find them. An attribute left with no datatype is skipped.
			if( !customProperty.isEnum ) {

				// Keep only the datatypes with a known extension table or link type
				Set<String> datatypes = new HashSet<String>();
				for( String datatype : customProperty.datatypes ) {
					dataTypeExtTable = enumDatatypeToExtensionTable.get(datatype);
					if( dataTypeExtTable  == null || dataTypeExtTable.isEmpty() ) {
						if( customLinkTypes.get(datatype) == null ) {
							String warningMessage = "Ignoring custom attribute with unknown datatype: " + customProperty.name +", "+datatype;//$NON-NLS-1$//$NON-NLS-2$
							logger.warn(warningMessage); 
							continue;
						}
					}
					datatypes.add(datatype);
				}
				customProperty.datatypes.clear();
				customProperty.datatypes.addAll(datatypes);
				if( customProperty.datatypes.isEmpty() ) {
					String warningMessage = "Ignoring custom attribute with no datatype: " + customProperty.name;//$NON-NLS-1$
					logger.warn(warningMessage); 
					continue;
				}
			} else {
				// Enumerations are stored in a string view chosen by kind: the medium string view
				// for lists and the small string view otherwise.
				if( customProperty.isEnumList ) {
					dataTypeExtTable = enumDatatypeToExtensionTable.get("ENUMERATION_LIST_TYPE"); //$NON-NLS-1$
				} else {
					dataTypeExtTable = enumDatatypeToExtensionTable.get("ENUMERATION_TYPE"); //$NON-NLS-1$
				}
			}

			// Hidden types are keyed by the view name. An attribute whose view has no hidden type
			// is skipped.
			DwMetaType extDwMetaType = dwMetaModel.getHiddenTypes().get(dataTypeExtTable);
			if (extDwMetaType == null) {
				String warningMessage = "Ignoring custom attribute with datatype with an unknown extension table: " + customProperty.name +", "+dataTypeExtTable;//$NON-NLS-1$//$NON-NLS-2$
				logger.warn(warningMessage); 
				continue;
			}

			DwMetaProperty[] refProp = new DwMetaProperty[1];
			DwMetaProperty[] valProp = new DwMetaProperty[1];		
			// The index is passed through so the value-name parsing matches current-state or
			// history view names.
			extractRefAndValProperties(extDwMetaType, refProp, valProp, service, nameId);
			
			if( refProp[0] == null ) {				
				String warningMessage = "Ignoring custom attribute with no referential property: " + customProperty.name;//$NON-NLS-1$
				logger.warn(warningMessage); 
					continue;
			}
			d2rqProperty.setJoins(refProp[0].getJoins());
			if (valProp[0] == null) {
				d2rqProperty.setColumn(dataTypeExtTable + ".VAL"); //$NON-NLS-1$
			}

			String propertyUri = d2rqProperty.getPropertyUri();

			//Check for existing property
			propertyUri = checkForExistingPropertyUri(baseDwMetaType, propertyUri, service);
			
			if (isRankingSpecialProperty) {
				
				String sqlExpression = " /*validate_off{*/ (CASE WHEN (" + //$NON-NLS-1$
						dataTypeExtTable + ".VAL IS NULL OR " + //$NON-NLS-1$
						dataTypeExtTable + ".VAL = ' ') THEN NULL ELSE" +//$NON-NLS-1$
						" (dense_rank() OVER ( ORDER BY CASE WHEN " + //$NON-NLS-1$
						dataTypeExtTable + ".VAL = ' ' THEN NULL ELSE " + //$NON-NLS-1$
						dataTypeExtTable + ".VAL END)) END) /*}*/"; //$NON-NLS-1$
				
				d2rqProperty.setQueryExpression(sqlExpression);
			}
			DwMetaProperty dwProperty = new DwMetaProperty(baseDwMetaType, baseDwMetaType.getOwner().getURI() + (propertyUri), 
					propertyUri, customProperty.displayName, d2rqProperty);
			dwProperty.setProjectsAndTypes(customProperty.projectsIdsAndTypes);

			if (customProperty.conflict != null) {
				dwProperty.setConflict(customProperty.conflict);
			}

			// Multi-valued string datatypes register the property URI with the | separator in the
			// shared map, which updateMultivalueStringProperties reads later.
			for( String datatype : customProperty.datatypes ) {
				if ( customMultiValuedStringTypes.contains(datatype)) {
					multiValuedStringProperties.put(dwProperty.getURI(), "|"); //$NON-NLS-1$
				}
			}
			
			if (valProp[0] == null) {
				String propValueType = getExtPropValueType(dataTypeExtTable);
				dwProperty.setType(propValueType);
			} else {
				
				// A value property supplies type and reference settings. Without one, the type is
				// derived from the extension view's suffix.
				dwProperty.copyReferenceProp(valProp[0]);
			}
			List<String[]> joins = new ArrayList<String[]>(d2rqProperty.getJoins().size());
			for (String[] join : d2rqProperty.getJoins()) {
				joins.add(join);
			}
			String[] nameJoin = new String[2];
			nameJoin[0] = dataTypeExtTable+".NAME"; //$NON-NLS-1$
			nameJoin[1] = "'" + customProperty.name.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			joins.add(nameJoin);

			String columnName = null;
			String enumValuesSql = null;
			
			if (isRankingSpecialProperty) {
				// Exclude this property from the conditions
				dwProperty.setIsExcludedFromConditions(true);
			} else if (customProperty.isEnum) {
				
				String column = dwProperty.getColumn();
		
				// Add Join with the enumeration table RICALM.REQUEST_ATTRDEF
				nameJoin = new String[4];
				nameJoin[0] = "RICALM.REQUEST_ATTRDEF.REQUEST_TYPE_ID"; //$NON-NLS-1$
				nameJoin[1] = dwProperty.getOwner().getName()+".REQUEST_TYPE_ID"; //$NON-NLS-1$
				nameJoin[2] = "RICALM.REQUEST_ATTRDEF.NAME"; //$NON-NLS-1$
				nameJoin[3] = "NAME"; //$NON-NLS-1$
				joins.add(nameJoin);
	
				// Add Join with the enumeration table RICALM.VW_RQST_ENUMERATION
				nameJoin = new String[4];
				nameJoin[0] = "RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID"; //$NON-NLS-1$
				nameJoin[1] = column;
				nameJoin[2] = "RICALM.VW_RQST_ENUMERATION.PROJECT_ID"; //$NON-NLS-1$
				nameJoin[3] = "PROJECT_ID"; //$NON-NLS-1$
				joins.add(nameJoin);
				
				// Match the enumeration name with the attribute datatype
				nameJoin = new String[2];
				nameJoin[0] = "RICALM.VW_RQST_ENUMERATION.ENUMERATION_NAME"; //$NON-NLS-1$
				nameJoin[1] = "RICALM.REQUEST_ATTRDEF.DATATYPE"; //$NON-NLS-1$
				joins.add(nameJoin);
				
				columnName = "RICALM.VW_RQST_ENUMERATION.LITERAL_NAME"; //$NON-NLS-1$

				// Get the possible enumeration values
				dwProperty.setIsEnumerationProperty(true);
				
				if (customProperty.isEnumList) {
					dwProperty.setEnumPropertyKind(EnumPropertyKind.MULTI_VALUES);
				}

				// All merged enumeration names become an IN list with quotes doubled. For example,
				// {enumA, enumB} gives IN ('enumA', 'enumB').
				StringBuilder datatypes = new StringBuilder();
				for( String datatype : customProperty.datatypes ) {
					if (datatypes.length() >0) {
						datatypes.append(", "); //$NON-NLS-1$
					}
					datatypes.append("'"+datatype.replace("'", "''")+"'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				enumValuesSql = 
						"SELECT DISTINCT RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID AS id, RICALM.VW_RQST_ENUMERATION.LITERAL_NAME AS name,\n" + //$NON-NLS-1$
						"RICALM.VW_RQST_ENUMERATION.EXTERNAL_ID AS name1\n" +  //$NON-NLS-1$
						"FROM RICALM.VW_RQST_ENUMERATION\n" +  //$NON-NLS-1$
						"WHERE RICALM.VW_RQST_ENUMERATION.ENUMERATION_NAME IN (" + datatypes + ")\n";  //$NON-NLS-1$ //$NON-NLS-2$
				enumValuesSql += DWEnumerationExtension.ProjectIdColumnHolder + "RICALM.VW_RQST_ENUMERATION.PROJECT_ID"; //$NON-NLS-1$
				DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);			
			}
		
			dwProperty.setJoins(joins);
			dwProperty.setIsCustomProperty(true);
			
			if (columnName != null) {
				dwProperty.setColumn(columnName);
			}

			if (enumValuesSql != null) {
				DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);
			} else {
				// Non-enumeration properties become enumerations when their value column has a
				// predefined query, registered under that column as key.
				enumValuesSql = DWEnumerationExtension.queriesForEnumerations.get(dwProperty.getColumn());
				 
				if (enumValuesSql != null) {
					DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql, dwProperty.getColumn());
					dwProperty.setIsEnumerationProperty(true);
				}
			}
			list.add(dwProperty);
		}
		return list;
	}

	/**
	 * For each attribute, the first datatype with a complex definition produces a relationship on
	 * the base type through the extension view. The attribute name is the link name, matched
	 * against the NAME column. The destination and value columns fill the source and target slots.
	 * The target type stays null when the definition has no destination or the destination has no
	 * class.
	 */
	private void createComplexCustomLinks(Map<String, String[]> customLinkTypes, DwMetaManager dwMetaManager, DwMetaType baseDwMetaType, Collection<CustomProperty> customProperties) {
		for( Iterator<CustomProperty> iterator = customProperties.iterator(); iterator.hasNext();) { 
			CustomProperty customProperty = iterator.next();
			String[] complexDef = null;

			for( String datatype : customProperty.datatypes ) {
				complexDef = customLinkTypes.get(datatype);
				if (complexDef != null) {
					break;
				}
			}

			if (complexDef != null) {
				
				LinkTypeInfo requestComplexLinkInfo = new LinkTypeInfo(complexDef[3], complexDef[0], "NAME", complexDef[5], complexDef[4], customProperty.name, true, customProperty.displayName, null);//$NON-NLS-1$

				DwMetaType targetDwMetaType = null;

				D2rqClass targetTableClass = (D2rqClass)dwMetaManager.getMetaTypeUriToClassMap().get(complexDef[2]);

				if( targetTableClass != null ) {
					targetDwMetaType = targetTableClass.getDwMetaType();
				}

				IMetaProperty property = baseDwMetaType.createRelationship(requestComplexLinkInfo, targetDwMetaType, complexDef[5], true);
				property.setIsCustomProperty(true);
				property.setProjectsAndTypes(customProperty.projectsIdsAndTypes);
			}
		}

	}
	
	/**
	 * Maps each attribute name to the enumeration name from its first row. Rows arrive ordered by
	 * name, so later rows with the same name are skipped.
	 */
	private void processEnumerationValues(
			Map<String, String> propertiesWithEnumerationId,
			IQueryResults queryResults) {
		Iterator<QueryResultsEntry> results = queryResults.iterator();
		String currentPropName = null;
		while (results.hasNext()) {
			QueryResultsEntry oneResult = (QueryResultsEntry)results.next();
			if( ((String)oneResult.get("name")).equals(currentPropName) ) { //$NON-NLS-1$
				continue;
			}
			currentPropName = (String)oneResult.get("name"); //$NON-NLS-1$
			propertiesWithEnumerationId.put(currentPropName, (String)oneResult.get("enumeration_name")); //$NON-NLS-1$
		}					
	}
	
	/**
	 * Used for the db2z rows, which pair every value with every enumeration id of the project. A
	 * row counts only if its VAL contains the external id framed by pipes. For example, VAL |a|b|
	 * and id b match through |b|. After the first match, the remaining rows of that name are
	 * skipped. Until then, each row is tested.
	 */
	private void processEnumerationValuesManually(
			Map<String, String> propertiesWithEnumerationId,
			IQueryResults queryResults) {
		Iterator<QueryResultsEntry> results = queryResults.iterator();
		String currentPropName = null;
		boolean valMatch = false;
		while (results.hasNext()) {
			QueryResultsEntry oneResult = (QueryResultsEntry)results.next();
			if( ((String)oneResult.get("name")).equals(currentPropName) && valMatch) { //$NON-NLS-1$
				continue;
			}
			currentPropName = (String)oneResult.get("name"); //$NON-NLS-1$
			valMatch = false;
			String val = ((String)oneResult.get("val")); //$NON-NLS-1$
			String externalId =  "|" + ((String)oneResult.get("external_id")) + "|"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if( val.indexOf(externalId)>-1 ){
				valMatch = true;
				propertiesWithEnumerationId.put(currentPropName, (String)oneResult.get("enumeration_name")); //$NON-NLS-1$
			}
		}					
	}

	/**
	 * Derives an XML Schema type from the view name's suffix. Booleans report integer, and
	 * timestamp or date views report dateTime. Every other view, including the long view, reports
	 * string.
	 */
	private String getExtPropValueType(String extDBTableName) {
		if (extDBTableName.endsWith("_INT_EXT") || extDBTableName.endsWith("BOOL_EXT")) {  //$NON-NLS-1$ //$NON-NLS-2$
			return xsdSchema+"integer"; //$NON-NLS-1$
		} else if (extDBTableName.endsWith("TIMESTAMP_EXT") || extDBTableName.endsWith("DATE_EXT")) { //$NON-NLS-1$ //$NON-NLS-2$
			return xsdSchema+"dateTime"; //$NON-NLS-1$
		} else if (extDBTableName.endsWith("_DECIMAL_EXT")){ //$NON-NLS-1$
			return xsdSchema+"decimal"; //$NON-NLS-1$
		} else if(extDBTableName.endsWith("STRING_EXT") || extDBTableName.endsWith("STRING_M_EXT") || extDBTableName.endsWith("STRING_L_EXT")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return xsdSchema+"string"; //$NON-NLS-1$
		} else {
			return xsdSchema+"string"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds same-type link definitions for requests (a fixed list), requirements (labels read
	 * from the warehouse plus Decomposition) and test plans (parent/child). Each type whose URI
	 * keys the map then gets a relationship per definition.
	 */
	public static void addLinkToSameTypeProperties(Map<String,IMetaModel> metaModels, BaseRestService service, EndpointBean endpoint) {

		Map<String, Set<LinkTypeInfo>> metaTypeToLinkTypeMap = new HashMap<String, Set<LinkTypeInfo>>();

		// Workitem links
		Map<String, LinkDesc> wiTrgLinkNames = new HashMap<String, LinkDesc>();
		Map<String, LinkDesc> wiSrcLinkNames = new HashMap<String, LinkDesc>();
		wiTrgLinkNames.put("com.ibm.team.workitem.linktype.copiedworkitem", null); //$NON-NLS-1$
		wiTrgLinkNames.put("com.ibm.team.workitem.linktype.blocksworkitem", null); //$NON-NLS-1$
		wiTrgLinkNames.put("com.ibm.team.workitem.linktype.duplicateworkitem", null); //$NON-NLS-1$
		wiTrgLinkNames.put("com.ibm.team.workitem.linktype.parentworkitem", null); //$NON-NLS-1$
		wiTrgLinkNames.put("com.ibm.team.workitem.linktype.resolvesworkitem", null); //$NON-NLS-1$
		// The five target names are copied into the source map, so they yield both directions. The
		// names added next are source-only.
		wiSrcLinkNames.putAll(wiTrgLinkNames);
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.trackedworkitem", null); //$NON-NLS-1$
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.tracksworkitem", null); //$NON-NLS-1$
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.cm.affectedByDefect", null); //$NON-NLS-1$
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.cm.affectsPlanItem", null); //$NON-NLS-1$
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.relatedChangeManagement", null); //$NON-NLS-1$
		
		Set<LinkTypeInfo> wiLinkTypes = populateLinkTypes(wiSrcLinkNames, wiTrgLinkNames, "REQUEST_ID", "RIDW.VW_REQUEST_RELATIONAL_LINK",  //$NON-NLS-1$ //$NON-NLS-2$
				"NAME", "REQUEST1_ID", "REQUEST2_ID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		wiSrcLinkNames = new HashMap<String, LinkDesc>();
		wiSrcLinkNames.put("com.ibm.team.workitem.linktype.relatedworkitem", null); //$NON-NLS-1$
		
		Set<LinkTypeInfo> wiBiLinkTypes = populateLinkTypes(wiSrcLinkNames, new HashMap<String, LinkDesc>(), "REQUEST_ID", "RIDW.VW_REQUEST_RELATIONAL_LINK",  //$NON-NLS-1$ //$NON-NLS-2$ 
				"NAME", "REQUEST1_ID", "REQUEST2_ID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The map above holds one key, so the set has one element. That element is the related
		// link, which is navigable both ways.
		wiBiLinkTypes.iterator().next().setBiDirectional(true);			
		wiLinkTypes.addAll(wiBiLinkTypes);

		metaTypeToLinkTypeMap.put("CM/" + "RIDW.VW_REQUEST", wiLinkTypes); //$NON-NLS-1$ //$NON-NLS-2$

		// Requirement links
		Map<String, LinkDesc> srcReqLinkNames = new HashMap<String, LinkDesc>();
		Map<String, LinkDesc> trgReqLinkNames = new HashMap<String, LinkDesc>();

		// Add the all related link type for a common use
		LinkTypeInfo allRelatedLinkInfo = new LinkTypeInfo("REQUEST_ID", "RIDW.VW_REQUEST_RELATIONAL_LINK", null,  //$NON-NLS-1$ //$NON-NLS-2$
				"REQUEST1_ID", "REQUEST2_ID", LinkTypeInfo.ALL_RELATED_LINK_TYPE, true, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		allRelatedLinkInfo.setBiDirectional(true);
		metaTypeToLinkTypeMap.get("CM/" + "RIDW.VW_REQUEST").add(allRelatedLinkInfo); //$NON-NLS-1$ //$NON-NLS-2$

		try {

			// Read requirement link names with their id and source/target requirement link names
			// from the ODS and populate the srcLinkNames and trgLinkNames maps
			String sql = null;
			if(AppConfiguration.getInstance().softDeleteRecordsAreVisible()){
				sql = "SELECT T1.NAME, T1.PRED_REQUIREMENT_LINK_LABEL, T1.SUCC_REQUIREMENT_LINK_LABEL, T1.PROJECT_ID FROM RIDW.VW_REQUIREMENT_LINK_TYPE T1"; //$NON-NLS-1$
			}else{
				sql = "SELECT T1.NAME, T1.PRED_REQUIREMENT_LINK_LABEL, T1.SUCC_REQUIREMENT_LINK_LABEL, T1.PROJECT_ID FROM RIDW.VW_REQUIREMENT_LINK_TYPE T1 WHERE T1.ISSOFTDELETED = 0"; //$NON-NLS-1$
			}

			QueryRunner queryRunner = new QueryRunner(service, sql.toString(), endpoint, QueryRunner.CachingType.DiskCaching, null);
			IQueryResults queryResults = queryRunner.runQuery();
			QueryResultsList resultsList = queryResults.convertResultsToList();
			Iterator<QueryResultsEntry> entryIterator = resultsList.iterator();		
			while (entryIterator.hasNext()) {
				QueryResultsEntry entry = entryIterator.next();

				String linkName = (String) entry.get("name");//$NON-NLS-1$
                // Rows for the placeholder and for link names handled elsewhere are skipped.
                // Decomposition is added separately further down.
                if ("Info not available".equals(linkName) ||  //$NON-NLS-1$
						"Decomposition".equals(linkName) || //$NON-NLS-1$
						"Validated By".equals(linkName) || //$NON-NLS-1$
						"Implemented By".equals(linkName) || //$NON-NLS-1$
						"Tracked By".equals(linkName) || //$NON-NLS-1$
						"Affected By".equals(linkName)) { //$NON-NLS-1$
					continue;
				}
				String predName = (String) entry.get("pred_requirement_link_label");//$NON-NLS-1$
				String succName = (String) entry.get("succ_requirement_link_label");//$NON-NLS-1$
				String projectId = (String) entry.get("project_id");//$NON-NLS-1$

				// Projects are accumulated per link name. The labels come from the first row of
				// each name, because the LinkDesc is created only once. For example, two rows for
				// the same name in projects p1 and p2 give one source entry with [p1, p2].
				LinkDesc srcLink = srcReqLinkNames.get(linkName);
				if (srcLink == null) {
					srcLink = new LinkDesc(predName, new ArrayList<String>());
				}
				srcLink.projectIds.add(projectId);
				srcReqLinkNames.put(linkName, srcLink);

				LinkDesc trgLink = trgReqLinkNames.get(linkName);
				if (trgLink == null) {
					trgLink = new LinkDesc(succName, new ArrayList<String>());
				}
				trgLink.projectIds.add(projectId);
				trgReqLinkNames.put(linkName, trgLink);
			}			

			// Drop target link types whose label names a source link type with the same label
			Map<String, LinkDesc> traverseTargetEntries = new HashMap<String, LinkDesc>();
			traverseTargetEntries.putAll(trgReqLinkNames);
			// Iterates over a copy so entries can be removed from the real target map. A target
			// entry is dropped when its label is also a key in the source map whose label is the
			// same.
			for (Entry<String, LinkDesc> entry : traverseTargetEntries.entrySet() ){
				LinkDesc predLink = srcReqLinkNames.get(entry.getValue().name);
				if( predLink != null ){
					if( predLink.name.equals(entry.getValue().name)){
						trgReqLinkNames.remove(entry.getKey());
					}
				}
			}

		} catch (Exception e) {
			// On failure the maps keep what was read so far, and link types are still created from
			// them.
			logger.error(e.getMessage(), e);
		}

		Set<LinkTypeInfo> reqLinkTypes = populateLinkTypes(srcReqLinkNames, trgReqLinkNames, "REQUIREMENT_ID", "RIDW.VW_REQUIREMENT_HIERARCHY",  //$NON-NLS-1$ //$NON-NLS-2$
				"LINK_TYPE", "PRED_REQUIREMENT_ID", "SUCC_REQUIREMENT_ID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Add Decomposition link type
		Map<String, LinkDesc> reqParentChildLinkNames = new HashMap<String, LinkDesc>();
		reqParentChildLinkNames.put("Decomposition", null); //$NON-NLS-1$
		
		// Passing the same map twice gives Decomposition both directions over the parent/child
		// lookup, which has no link name column.
		Set<LinkTypeInfo> reqLinkParentChildTypes = populateLinkTypes(reqParentChildLinkNames, reqParentChildLinkNames, "REQUIREMENT_ID", "RIDW.VW_REQUIRE_REQUIRE_LOOKUP",  //$NON-NLS-1$ //$NON-NLS-2$
				null, "CREQUIREMENT_ID", "REQUIREMENT_ID"); //$NON-NLS-1$ //$NON-NLS-2$
		reqLinkTypes.addAll(reqLinkParentChildTypes);
		
		metaTypeToLinkTypeMap.put("RM/" + "RIDW.VW_REQUIREMENT", reqLinkTypes); //$NON-NLS-1$ //$NON-NLS-2$

		// Add the all related link type for a common use
		metaTypeToLinkTypeMap.get("RM/" + "RIDW.VW_REQUIREMENT").add(new LinkTypeInfo("REQUIREMENT_ID", "RIDW.VW_REQUIREMENT_HIERARCHY", null,  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"PRED_REQUIREMENT_ID", "SUCC_REQUIREMENT_ID", LinkTypeInfo.ALL_RELATED_LINK_TYPE, true, null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		
		// TestPlan Links
		Map<String, LinkDesc> testPlanChildLinkNames = new HashMap<String, LinkDesc>();
		testPlanChildLinkNames.put("Child", null); //$NON-NLS-1$
		
		Set<LinkTypeInfo> testPlanLinkParentChildTypes = populateLinkTypes(testPlanChildLinkNames, testPlanChildLinkNames, "TESTPLAN_ID", "RIDW.VW_TESTPLAN_TESTPLAN_HIERARCHY",  //$NON-NLS-1$ //$NON-NLS-2$
				null, "PARENT_TESTPLAN_ID", "CHILD_TESTPLAN_ID"); //$NON-NLS-1$ //$NON-NLS-2$
		
		metaTypeToLinkTypeMap.put("QM/" + "RIDW.VW_TESTPLAN", testPlanLinkParentChildTypes); //$NON-NLS-1$ //$NON-NLS-2$

		// Add same type properties for each type
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				Set<LinkTypeInfo> linkTypeMap = metaTypeToLinkTypeMap.get(QueryBuilderConstants.fixOdsTableName(metaType.getURI()));
				if (linkTypeMap != null) {
					for (LinkTypeInfo linkType: linkTypeMap) {
						((DwMetaType) metaType).createSameTypeRelationship(linkType);
					}
				}
			}
		}
	}

	/**
	 * Each row's source and target types are found through the metamodel named by the URI prefix
	 * plus a slash. For example, CM/RIDW.VW_REQUEST is looked up in CM/. Results are cached per
	 * URI, because several rows share types. A type that is not found leaves that row without
	 * relationships.
	 */
	public static void addLinkToCrossResourceProperties(Map<String,IMetaModel> metaModels, BaseRestService service, EndpointBean endpoint) {
		Map<String, DwMetaType> typeMap = new HashMap<String, DwMetaType>();
		for (int i = 0; i < crossResourceLinkTypes.length; i++) {
			String[] link = crossResourceLinkTypes[i];
			DwMetaType sourceType = typeMap.get(link[2]);
			if (sourceType == null) {
				IMetaModel metaModel = metaModels.get(link[2].split("/")[0]+"/"); //$NON-NLS-1$ //$NON-NLS-2$
				if (metaModel != null) {
					sourceType = (DwMetaType)metaModel.getTypeByURI(link[2]);
					if (sourceType != null) {
						typeMap.put(link[2], sourceType);
					}
				}
			}
			DwMetaType targetType = typeMap.get(link[3]);
			if (targetType == null) {
				IMetaModel metaModel = metaModels.get(link[3].split("/")[0]+"/"); //$NON-NLS-1$ //$NON-NLS-2$
				if (metaModel != null) {
					targetType = (DwMetaType)metaModel.getTypeByURI(link[3]);
					if (targetType != null) {
						typeMap.put(link[3], targetType);
					}
				}
			}
			createRelationship(link[0], link[1], sourceType, targetType, link[4], link[5]);
		}
	}

	/**
	 * Creates the forward relationship on the source with direction true and the reverse
	 * relationship on the target with false. Both use the same lookup view and LINK_TYPE column,
	 * so both ends filter on the same link type.
	 */
	private static void createRelationship(String linkType, String linkTableURI, DwMetaType sourceType, DwMetaType targetType, 
							    	String sourceIDProperty, String targetIDProperty) {
		if (sourceType == null || targetType == null) {
			return;
		}

		sourceType.createRelationship(new LinkTypeInfo(sourceIDProperty, linkTableURI, "LINK_TYPE", sourceIDProperty, targetIDProperty, linkType, true, null, null), //$NON-NLS-1$
									  targetType, targetIDProperty);

		targetType.createRelationship(new LinkTypeInfo(targetIDProperty, linkTableURI, "LINK_TYPE", sourceIDProperty, targetIDProperty, linkType, false, null, null), //$NON-NLS-1$
				  					  sourceType, sourceIDProperty);
	}

	/**
	 * Applies the separator registered for each URI to the matching property on every type. Custom
	 * attributes are registered during the CM pass, so this has effect for them only after that
	 * pass.
	 */
	public static void updateMultivalueStringProperties(BaseRestService service, Map<String,IMetaModel> metaModels) {
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				for (String propURI : multiValuedStringProperties.keySet()) {
					IMetaProperty prop = metaType.getProperty(propURI, service, false);
					if( prop != null ) {
						prop.setMultiValueStringSeparator(
								multiValuedStringProperties.get(propURI));
					}
				}
			}
		}		
	}
	
	/**
	 * First collects the listed relationship properties grouped by the type they refer to. Then it
	 * creates a copy on each referred type that points back to the owner and is linked to the
	 * original as its reversible property. Collecting first means no type gains properties while
	 * its own property list is being iterated.
	 */
	public static void addInversePropertiesToBothEnds(Map<String,IMetaModel> metaModels) {
		
		Map <IMetaType, List<IMetaProperty>> newPropertiesForDomain = new HashMap <IMetaType, List<IMetaProperty>>();

		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				for (IMetaProperty metaProp : metaType.getAllProperties(null, true)) {
					
					if (metaProp.isAttribute()) {
						continue;
					}
					
					if (!inverseRelationshipProperties.contains(metaProp.getURI())) {
						continue;
					}

					IMetaType refType = metaProp.getType();
					
					List <IMetaProperty> properties = newPropertiesForDomain.get(refType);
					if (properties == null) {
						properties = new ArrayList <IMetaProperty>();
						newPropertiesForDomain.put(refType, properties);
					}

					properties.add(metaProp);
				}
			}
		}

		for (IMetaType metaType : newPropertiesForDomain.keySet()) {
			for (IMetaProperty metaProperty : newPropertiesForDomain.get(metaType)) {
				DwMetaProperty newProp = (DwMetaProperty)((DwMetaType)metaType).createProperty(metaProperty, null);
				newProp.copyReferenceProp((DwMetaProperty)metaProperty);
				newProp.setType(metaProperty.getOwner().getURI());
				newProp.setReferencedType((IMetaType)metaProperty.getOwner());
				newProp.setReversibleProperty(metaProperty);
			}
		}
	}

	/**
	 * For each type with rename entries, any property whose URI is a key gets a second property
	 * under the new name with the same reference settings. The original stays in place.
	 */
	public static void addRenamedProperties(Map<String,IMetaModel> metaModels) {
		
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				Map<String, String> propMap = renamedProperties.get(QueryBuilderConstants.fixOdsTableName(metaType.getURI()));
				if (propMap == null) {
					continue;
				}
				for (IMetaProperty metaProp : metaType.getAllProperties(null, true)) {
					if (propMap.get(metaProp.getURI()) != null) {
						DwMetaProperty newProp = (DwMetaProperty)((DwMetaType)metaType).createProperty(metaProp, propMap.get(metaProp.getURI()));
						newProp.copyReferenceProp((DwMetaProperty)metaProp);
					}
				}
			}
		}
	}

	/**
	 * Each __link relationship is mirrored on the type at the far end of its lookup. Like the
	 * inverse pass, it collects first and creates afterwards. The far table is the non-lookup side
	 * of the first join pair that does not touch the owner's table. Only the first type with that
	 * name across all metamodels receives the copy.
	 */
	public static void addManyToManyPropertiesToBothEnds(Map<String,IMetaModel> metaModels) {
		
		Map <IMetaType, List<IMetaProperty>> newPropertiesForDomain = new HashMap <IMetaType, List<IMetaProperty>>();

		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				String domainTableName = QueryBuilderConstants.fixOdsTableName(metaType.getURI());
				domainTableName = domainTableName.substring(domainTableName.indexOf("/")+1); //$NON-NLS-1$
				for (IMetaProperty metaProp : metaType.getAllProperties(null)) {
					
					if (metaProp.isAttribute()) {
						continue;
					}
                    
					if (metaProp.getName() == null || !metaProp.getName().endsWith("__link")) { //$NON-NLS-1$
						continue;
					}

					String otherTableName = null;
					// For example, on RIDW.VW_TESTCASE the pair testcase→lookup touches the owner
					// and is skipped. In the pair lookup→RIDW.VW_TEST_CATEGORY the first side
					// contains _LOOKUP, so the far table is RIDW.VW_TEST_CATEGORY.
					for (int i=0;i<metaProp.getJoins().size() && otherTableName == null;i++) {
						String[] joins = metaProp.getJoins().get(i);
						String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
						String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
						if (!joinTable1.equals(domainTableName) && !joinTable2.equals(domainTableName)) {
							// Get the table that is the target of the link
							if (joinTable1.indexOf("_LOOKUP") > -1) { //$NON-NLS-1$
								otherTableName = joinTable2;
							}
							else {
								otherTableName = joinTable1;
							}
						}
					}
					
					if (otherTableName != null) {
						// Given the name, find the actual type
						boolean found = false;
						for (IMetaModel otherModel : metaModels.values()) {
							for (IMetaType otherType : otherModel.getTypes()) {								
								if (otherType.getName().equals(otherTableName)) {
									List <IMetaProperty> properties = newPropertiesForDomain.get(otherType);
									if (properties == null) {
										properties = new ArrayList <IMetaProperty>();
										newPropertiesForDomain.put(otherType, properties);
									}

									properties.add(metaProp);
									found = true;
									break;
								}
							}
							
							if (found) {
								break;
							}
						}
					}
				}
			}
		}

		for (IMetaType metaType : newPropertiesForDomain.keySet()) {
			for (IMetaProperty metaProperty : newPropertiesForDomain.get(metaType)) {
				IMetaProperty newProp = ((DwMetaType)metaType).createProperty(metaProperty, null);
				((DwMetaProperty)newProp).copyReferenceProp((DwMetaProperty)metaProperty);
				newProp.setType(metaProperty.getOwner().getURI());
				((DwMetaProperty)newProp).setReferencedType((IMetaType)metaProperty.getOwner());
			}
		}
	}

	/**
	 * A listed attribute becomes an enumeration itself, using its mapped query key. A __ref to a
	 * listed type marks the name attribute on the same type as an enumeration, which filters by
	 * the reference. A referenced class, when present, replaces the key even for a listed
	 * attribute. A reference with no column afterwards gets its id column.
	 */
	private static void processReferencesAndAttributesAsEnumerations(Map<String,IMetaModel> metaModels) {
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				for (IMetaProperty prop : metaType.getProperties(null)) {
					String key = null;
					boolean isAttributeRef = false;
					if (prop.isAttribute()) {
						if (!attributesAsEnumerations.containsKey(prop.getURI())) {
							continue;
						}
						key = attributesAsEnumerations.get(prop.getURI());
						isAttributeRef = true;
					}
					if (((DwMetaProperty)prop).getD2rqProperty() != null
							&& ((DwMetaProperty)prop).getD2rqProperty().getRefersToClass() != null
							&& ((DwMetaProperty)prop).getD2rqProperty().getRefersToClass().getDwMetaType() != null) {
						key = ((DwMetaProperty)prop).getD2rqProperty().getRefersToClass().getDwMetaType().getName();
					}
					if (!isAttributeRef && (!referencesAsEnumerations.containsKey(key) || !prop.getURI().endsWith("__ref"))) { //$NON-NLS-1$
						continue;
					}

					// Find the property holding the displayed name
					IMetaProperty nameProp = null;
					// The name attribute is found by the explicit map first and otherwise by the
					// first attribute URI containing the mapped substring. Without one, the
					// property is left unchanged.
					if (isAttributeRef) {
						nameProp = prop;
					} else if (referencePropToNameProp.containsKey(prop.getURI())) {
						nameProp = metaType.getProperty(referencePropToNameProp.get(prop.getURI()), null);
					} else {
						for (IMetaProperty otherProp : metaType.getProperties(null)) {
							if (otherProp.isAttribute() && otherProp.getURI() != null && otherProp.getURI().contains(referencesAsEnumerations.get(key))) {
								nameProp = otherProp;
								break;
							}
						}
					}
					if (nameProp == null) {
						continue;
					}

					nameProp.setIsEnumerationProperty(true);
					if (alternativeKeyProperties.get(prop.getName()) != null) {
						key = alternativeKeyProperties.get(prop.getName());
					}
					DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(nameProp, DWEnumerationExtension.queriesForEnumerations.get(key), key);
					// Category names filter by full path and are shown as a hierarchy. Other
					// reference-backed names filter by the reference as their id, and iteration
					// and team names add a two-level tree through their parent column.
					if (nameProp.getName().endsWith(".REQUEST_CATEGORY_NAME")) { //$NON-NLS-1$
						nameProp.setFilterByFQN(true);
						nameProp.setIsHierarchicalProperty(true);
					} else if (!isAttributeRef) {
						nameProp.setIdEquivalentProperty(prop);
						if (nameProp.getName().endsWith(".ITERATION_NAME")) { //$NON-NLS-1$
							nameProp.setTreeFilterByTwoLevels("PARENT_ITERATION_ID"); //$NON-NLS-1$
						} else if (nameProp.getName().endsWith(".TEAM_NAME")) { //$NON-NLS-1$
							nameProp.setTreeFilterByTwoLevels("PARENT_TEAM_ID"); //$NON-NLS-1$
						}
					}
					if (((DwMetaProperty)prop).getColumn() != null && !((DwMetaProperty)prop).getColumn().isEmpty()) {
						continue;
					}
					// Point the reference property at its id column in the owning table
					int refIndex = prop.getURI().indexOf("__ref"); //$NON-NLS-1$
					// For type CM/RIDW.VW_REQUEST and reference
					// CM/RIDW_VW_REQUEST_RELEASE_ID__ref, the underscore form has the same length
					// as the dotted type URI. Skipping that length plus one therefore leaves
					// RELEASE_ID, which gives RIDW.VW_REQUEST plus the dot constant plus
					// RELEASE_ID.
					if (refIndex != -1) {
						String typeUri = QueryBuilderConstants.fixOdsTableName(metaType.getURI());
						String idUri = typeUri.substring(metaType.getMetaModel().getURI().length()) + QueryBuilderConstants.dot
								+ prop.getURI().substring(typeUri.length() + 1, refIndex);
						((DwMetaProperty)prop).setColumn(idUri);
					}
				}
			}
		}
	}

	/**
	 * For each listed type, the first property whose URI equals a listed entry is flagged and
	 * backed by the predefined query keyed by the property's name. An entry with no matching
	 * property is skipped.
	 */
	private static void processRelationshipsAsEnumerations(Map<String,IMetaModel> metaModels) {
		for (IMetaModel metaModel : metaModels.values()) {
			for (IMetaType metaType : metaModel.getTypes()) {
				String typeUri = QueryBuilderConstants.fixOdsTableName(metaType.getURI());
				if (!relationshipsAsEnumerations.containsKey(typeUri)) {
					continue;
				}
				String[] properties = relationshipsAsEnumerations.get(typeUri);
				for (String propertyStr : properties) {
					for (IMetaProperty prop : metaType.getProperties(null)) {
						String propURI = prop.getURI();
						if (propURI.equals(propertyStr)) {
							((DwMetaProperty)prop).setIsRelationshipAsAttribute(true);
							DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(prop,
									DWEnumerationExtension.queriesForEnumerations.get(prop.getName()), prop.getName());
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads each distinct category term with its projects and adds one property per term to the
	 * base test view. Each property's value is the category VALUE, and its enumeration lists the
	 * values used with that term. For example, term Priority Level on RIDW.VW_TESTCASE gives
	 * RIDW.VW_TESTCASE.catPriority_Level.
	 */
	private void handleRQMTestCategoryProperties(DwMetaModel dwMetaModel, String baseRqmTable, String baseColumnName1,
			String baseColumnName2, String lookupTable, IMetaType testCategoryMetaType, BaseRestService service) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT A.TERM, C.PROJECT_ID\n") //$NON-NLS-1$
			.append("FROM RIDW.VW_TEST_CATEGORY A\n") //$NON-NLS-1$
			.append("INNER JOIN ").append(lookupTable).append(" B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID\n") //$NON-NLS-1$ //$NON-NLS-2$
			.append("INNER JOIN ").append(baseRqmTable).append(" C ON B.").append(baseColumnName1).append("= C.").append(baseColumnName2) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append("\nORDER BY A.TERM\n"); //$NON-NLS-1$
		String currentPropertyId = null;
		List<String> currentProjectList = null;
		Map<String, List<String>> propertiesWithProjectList = new HashMap<String, List<String>>();
		try {
			QueryRunner queryRunner = new QueryRunner(service, sql.toString(), dwMetaModel.getMetamodelType().getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
			IQueryResults queryResults = queryRunner.runQuery();
			Iterator<QueryResultsEntry> results = queryResults.iterator();
			while (results.hasNext()) {
				QueryResultsEntry oneResult = results.next();
				String propertyId = (String)oneResult.get("term"); //$NON-NLS-1$
				// Rows are ordered by term, so a new project list starts each time the term
				// changes.
				if (!propertyId.equals(currentPropertyId)) {
					currentPropertyId = propertyId;
					currentProjectList = new ArrayList<String>();
					propertiesWithProjectList.put(currentPropertyId, currentProjectList);
				}
				currentProjectList.add((String)oneResult.get("project_id")); //$NON-NLS-1$
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		DwMetaType baseDwMetaType = (DwMetaType)dwMetaModel.getTypeByName(baseRqmTable);
		List<IMetaProperty> list = new ArrayList<IMetaProperty>();
		for (String propertyId : propertiesWithProjectList.keySet()) {
			String propertyUri = baseRqmTable + ".cat" + propertyId.replace(" ", "_").replace("'", "_").replace("\"", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			DwMetaProperty dwProperty = new DwMetaProperty(baseDwMetaType, baseDwMetaType.getOwner().getURI() + propertyUri, propertyUri, propertyId);
			dwProperty.addDisplayName(null, propertyId);
			dwProperty.setProjects(propertiesWithProjectList.get(propertyId));
			dwProperty.setReferencedType(testCategoryMetaType);
			dwProperty.setType("UTILITIES_QM/RIDW.VW_TEST_CATEGORY"); //$NON-NLS-1$
			dwProperty.setColumn("RIDW.VW_TEST_CATEGORY.VALUE"); //$NON-NLS-1$
			dwProperty.setIsCustomProperty(true);
			dwProperty.setIsRelationshipAsAttribute(true);

			List<String[]> joins = new ArrayList<String[]>(2);
			String[] join = new String[2];
			join[0] = "RIDW.VW_TEST_CATEGORY.TEST_CATEGORY_ID"; //$NON-NLS-1$
			join[1] = lookupTable + ".TEST_CATEGORY_ID"; //$NON-NLS-1$
			joins.add(join);
			join = new String[2];
			join[0] = baseRqmTable + "." + baseColumnName2; //$NON-NLS-1$
			join[1] = lookupTable + "." + baseColumnName1; //$NON-NLS-1$
			joins.add(join);
			join = new String[2];
			join[0] = "RIDW.VW_TEST_CATEGORY.TERM"; //$NON-NLS-1$
			join[1] = "'" + propertyId.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			joins.add(join);
			// Also keep rows that have no category for this term
			join = new String[1];
			join[0] = "RIDW.VW_TEST_CATEGORY.TERM = '" + propertyId.replace("'", "''") + "' OR\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"    (SELECT count(*) FROM " + lookupTable + " LT\n" + //$NON-NLS-1$ //$NON-NLS-2$
					"     INNER JOIN RIDW.VW_TEST_CATEGORY T ON T.TEST_CATEGORY_ID = LT.TEST_CATEGORY_ID AND T.TERM = '" + propertyId.replace("'", "''") + "'\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"     WHERE LT." + baseColumnName1 + " = " + baseRqmTable + "." + baseColumnName2 + ") = 0"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			joins.add(join);
			dwProperty.setJoins(joins);
			list.add(dwProperty);

			String enumValuesSql = "SELECT DISTINCT A.VALUE AS NAME, A.VALUE AS ID\nFROM RIDW.VW_TEST_CATEGORY A\nINNER JOIN " + //$NON-NLS-1$
					lookupTable + " B ON A.TEST_CATEGORY_ID = B.TEST_CATEGORY_ID AND A.TERM='" + propertyId.replace("'", "''") + "'\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"INNER JOIN " + baseRqmTable + " C ON B." + baseColumnName1 + " = C." + baseColumnName2 + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			enumValuesSql += DWEnumerationExtension.ProjectIdColumnHolder + "C.PROJECT_ID"; //$NON-NLS-1$
			DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);
		}
		baseDwMetaType.addProperties(list);
	}

	/**
	 * First adds one enumeration property per enumeration attribute definition, hiding any
	 * built-in requirement column of the same name. Then it adds plain properties for
	 * non-enumeration attributes that actually occur in each requirement extension view, using the
	 * view's VAL column and a type derived from the view's name.
	 */
	private void handleRMCustomProperties(DwMetaModel dwMetaModel, BaseRestService service) {
		Map<String, List<String>> propertiesWithProjectList = new HashMap<String, List<String>>();
		String currentPropertyId = null;
		List<String> currentProjectList = null;
		StringBuilder sql = new StringBuilder();
		if (AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
			sql.append("SELECT DISTINCT T.NAME AS name, T.PROJECT_ID AS project_id\n") //$NON-NLS-1$
				.append("FROM RICALM.VW_RQRMENT_ATTRDEF T\n") //$NON-NLS-1$
				.append("WHERE T.IS_ENUMERATION = 1\n") //$NON-NLS-1$
				.append("ORDER BY name, project_id"); //$NON-NLS-1$
		} else {
			sql.append("SELECT DISTINCT T.NAME AS name, T.PROJECT_ID AS project_id\n") //$NON-NLS-1$
				.append("FROM RICALM.VW_RQRMENT_ATTRDEF T\n") //$NON-NLS-1$
				.append("WHERE T.IS_ENUMERATION = 1 AND T.ISSOFTDELETED = 0\n") //$NON-NLS-1$
				.append("ORDER BY name, project_id"); //$NON-NLS-1$
		}
		try {
			// Enumeration based custom attributes
			QueryRunner queryRunner = new QueryRunner(service, sql.toString(), dwMetaModel.getMetamodelType().getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
			IQueryResults queryResults = queryRunner.runQuery();
			Iterator<QueryResultsEntry> results = queryResults.iterator();
			while (results.hasNext()) {
				QueryResultsEntry oneResult = results.next();
				String propertyId = (String)oneResult.get("name"); //$NON-NLS-1$
				if (!propertyId.equals(currentPropertyId)) {
					currentPropertyId = propertyId;
					currentProjectList = new ArrayList<String>();
					propertiesWithProjectList.put(currentPropertyId, currentProjectList);
				}
				currentProjectList.add((String)oneResult.get("project_id")); //$NON-NLS-1$
			}

			DwMetaType baseDwMetaType = (DwMetaType)dwMetaModel.getTypeByName("RIDW.VW_REQUIREMENT"); //$NON-NLS-1$
			DwMetaModel rmUtilMetaModel = (DwMetaModel)MetaModelManager.getInstance().getMetaModel(dwMetaModel.getMetamodelType().getEndpoint(), "UTILITIES_RM/"); //$NON-NLS-1$
			DwMetaType enumDwMetaType = (DwMetaType)rmUtilMetaModel.getTypeByName("RICALM.VW_RQRMENT_ENUMERATION"); //$NON-NLS-1$
			List<IMetaProperty> list = new ArrayList<IMetaProperty>();
			for (String propId : propertiesWithProjectList.keySet()) {
				// Hide the built-in column that the custom enumeration replaces
				if (requirementMixedCustomProps.contains(propId.toUpperCase(Locale.ENGLISH).replace(" ", "_"))) { //$NON-NLS-1$ //$NON-NLS-2$
					// For example, the attribute Priority becomes PRIORITY, so the built-in
					// RIDW.VW_REQUIREMENT.PRIORITY property is hidden when it exists.
					String duplicatePropUri = baseDwMetaType.getMetaModel().getURI() + "RIDW.VW_REQUIREMENT." + propId.toUpperCase(Locale.ENGLISH).replace(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					IMetaProperty duplicateProp = baseDwMetaType.getProperty(duplicatePropUri, null);
					if (duplicateProp != null) {
						baseDwMetaType.hideProperty(duplicatePropUri);
					}
				}
				String propertyUri = "RIDW.VW_REQUIREMENT.ext_" + propId.replace(" ", "_").replace("'", "_").replace("\"", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				DwMetaProperty dwProperty = new DwMetaProperty(baseDwMetaType, baseDwMetaType.getOwner().getURI() + propertyUri, propertyUri, propId);
				dwProperty.addDisplayName(null, propId);
				dwProperty.setProjects(propertiesWithProjectList.get(propId));
				dwProperty.setReferencedType(enumDwMetaType);
				dwProperty.setType("UTILITIES_RM/RICALM.VW_RQRMENT_ENUMERATION"); //$NON-NLS-1$
				dwProperty.setColumn("RICALM.VW_RQRMENT_ENUMERATION.LITERAL_NAME"); //$NON-NLS-1$
				dwProperty.setIsCustomProperty(true);
				List<String[]> joins = new ArrayList<String[]>(2);
				String[] nameJoin = new String[2];
				nameJoin[0] = "RICALM.VW_RQRMENT_ENUMERATION.REQUIREMENT_ID"; //$NON-NLS-1$
				nameJoin[1] = "RIDW.VW_REQUIREMENT.REQUIREMENT_ID"; //$NON-NLS-1$
				joins.add(nameJoin);
				nameJoin = new String[2];
				nameJoin[0] = "RICALM.VW_RQRMENT_ENUMERATION.NAME"; //$NON-NLS-1$
				nameJoin[1] = "'" + propId.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				joins.add(nameJoin);
				dwProperty.setJoins(joins);
				dwProperty.setIsEnumerationProperty(true);
				String enumValuesSql = 
						"SELECT DISTINCT RICALM.VW_RQRMENT_ENUMERATION.LITERAL_NAME AS name\n" + //$NON-NLS-1$
						"FROM RICALM.VW_RQRMENT_ENUMERATION\n" + //$NON-NLS-1$
						"WHERE RICALM.VW_RQRMENT_ENUMERATION.NAME = '" + propId.replace("'", "''") + "'\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				enumValuesSql += DWEnumerationExtension.ProjectIdColumnHolder + "RICALM.VW_RQRMENT_ENUMERATION.PROJECT_ID"; //$NON-NLS-1$
				DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(dwProperty, enumValuesSql);
				list.add(dwProperty);
			}
			baseDwMetaType.addProperties(list);
			list.clear();

			// Simple custom attributes stored in the extension tables
			for (DwMetaType extType : rmUtilMetaModel.getHiddenTypes().values()) {
				// History views (names with HIS_) and views that are not extension views are
				// skipped.
				if (extType.getName().contains("HIS_") || !extType.getName().contains("_EXT")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				String extTableName = extType.getName();
				sql.delete(0, sql.length());
				if (AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
					sql.append("SELECT DISTINCT T1.NAME, T3.PROJECT_ID\n") //$NON-NLS-1$
						.append("FROM ").append(extTableName).append(" T1\n") //$NON-NLS-1$ //$NON-NLS-2$
						.append("INNER JOIN RICALM.VW_RQRMENT_ATTRDEF T2 ON T1.NAME = T2.NAME AND T2.IS_ENUMERATION = 0\n") //$NON-NLS-1$
						.append("INNER JOIN RIDW.VW_REQUIREMENT T3 ON T1.REQUIREMENT_ID = T3.REQUIREMENT_ID AND T2.PROJECT_ID = T3.PROJECT_ID\n") //$NON-NLS-1$
						.append("ORDER BY T1.NAME, T3.PROJECT_ID"); //$NON-NLS-1$
				} else {
					sql.append("SELECT DISTINCT T1.NAME, T3.PROJECT_ID\n") //$NON-NLS-1$
						.append("FROM ").append(extTableName).append(" T1\n") //$NON-NLS-1$ //$NON-NLS-2$
						.append("INNER JOIN RICALM.VW_RQRMENT_ATTRDEF T2 ON T1.NAME = T2.NAME AND T2.IS_ENUMERATION = 0 AND T2.ISSOFTDELETED = 0\n") //$NON-NLS-1$
						.append("INNER JOIN RIDW.VW_REQUIREMENT T3 ON T1.REQUIREMENT_ID = T3.REQUIREMENT_ID AND T2.PROJECT_ID = T3.PROJECT_ID\n") //$NON-NLS-1$
						.append("ORDER BY T1.NAME, T3.PROJECT_ID"); //$NON-NLS-1$
				}
				// The map is reused for each view and cleared first. The property list accumulates
				// across all views and is added once after the loop.
				propertiesWithProjectList.clear();
				currentPropertyId = null;
				currentProjectList = null;
				queryRunner = new QueryRunner(service, sql.toString(), dwMetaModel.getMetamodelType().getEndpoint(), QueryRunner.CachingType.DiskCaching, null);
				queryResults = queryRunner.runQuery();
				results = queryResults.iterator();
				while (results.hasNext()) {
					QueryResultsEntry oneResult = results.next();
					String propertyId = (String)oneResult.get("name"); //$NON-NLS-1$
					if (!propertyId.equals(currentPropertyId)) {
						currentPropertyId = propertyId;
						currentProjectList = new ArrayList<String>();
						propertiesWithProjectList.put(currentPropertyId, currentProjectList);
					}
					currentProjectList.add((String)oneResult.get("project_id")); //$NON-NLS-1$
				}
				for (String propId : propertiesWithProjectList.keySet()) {
					String propertyUri = "RIDW.VW_REQUIREMENT.ext_" + propId.replace(" ", "_").replace("'", "_").replace("\"", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					// The enumeration properties are already added, so a plain attribute with the
					// same name gets a numbered URI. For example, ext_Owner becomes ext_Owner1.
					propertyUri = checkForExistingPropertyUri(baseDwMetaType, propertyUri, service);
					DwMetaProperty dwProperty = new DwMetaProperty(baseDwMetaType, baseDwMetaType.getOwner().getURI() + propertyUri, propertyUri, propId);
					dwProperty.addDisplayName(null, propId);
					dwProperty.setProjects(propertiesWithProjectList.get(propId));
					dwProperty.setType(getExtPropValueType(extTableName));
					dwProperty.setColumn(extTableName + ".VAL"); //$NON-NLS-1$
					dwProperty.setIsCustomProperty(true);
					List<String[]> joins = new ArrayList<String[]>(2);
					String[] nameJoin = new String[2];
					nameJoin[0] = extTableName + ".REQUIREMENT_ID"; //$NON-NLS-1$
					nameJoin[1] = "RIDW.VW_REQUIREMENT.REQUIREMENT_ID"; //$NON-NLS-1$
					joins.add(nameJoin);
					nameJoin = new String[2];
					nameJoin[0] = extTableName + ".NAME"; //$NON-NLS-1$
					nameJoin[1] = "'" + propId.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					joins.add(nameJoin);
					dwProperty.setJoins(joins);
					list.add(dwProperty);
				}
			}
			baseDwMetaType.addProperties(list);
		} catch (Exception e) {
			// One try covers both stages. A failing query in any view loses the plain properties
			// of every view, while the enumeration properties added earlier remain.
			logger.error(e.getMessage(), e);
		}
	}

	// Appends an increasing number to the URI until it no longer clashes with an existing property
	private String checkForExistingPropertyUri(DwMetaType baseDwMetaType, String propertyUri, BaseRestService service) {
		IMetaProperty existingProperty = null;
		int propertyIncrement = 1;
		String origPropertyUri = propertyUri;
		do {
			// The lookup replaces the type name with the full type URI. The returned URI keeps the
			// short form, with 1, 2, and so on appended to the original until no property matches.
			existingProperty = baseDwMetaType.getProperty(propertyUri.replace(baseDwMetaType.getName(), baseDwMetaType.getURI()), service);
			if (existingProperty != null) {
				propertyUri = origPropertyUri + propertyIncrement++;
			}
		} while (existingProperty != null);
		return propertyUri;
	}

	/**
	 * Within each non-metrics type, two properties with equal trimmed display names and different
	 * URIs are both marked as predicate conflicts, provided both have a non-empty project list.
	 * Each pair is compared once, so the cost grows with the square of the property count.
	 */
	public static void detectPropertyConflicts(Map<String,IMetaModel> metaModels) {
		for (IMetaModel metaModel : metaModels.values()) {		
			if( metaModel.getURI().indexOf("METRICS") >= 0 ) { //$NON-NLS-1$
				continue;
			}
			for (IMetaType metaType : metaModel.getTypes()) {
				if( DWMetricsExtension.isMetricsType(metaType) ) {
					continue;
				}
				List<IMetaProperty> allProps = metaType.getAllProperties(null);
				int allPropsLen = allProps.size();
				for( int i=0;i<allPropsLen;i++ ) {
					MetaProperty srcProp = (MetaProperty)allProps.get(i);
					String srcName = srcProp.getDisplayName(null).trim();
					if( srcProp.getProjects().size()>0 ) {
						for( int j=i+1;j<allPropsLen;j++ ) {
							MetaProperty prop = (MetaProperty)allProps.get(j);
							String propName = prop.getDisplayName(null).trim();
							if( srcName.equals(propName) && !srcProp.getURI().equals(prop.getURI())) {
								if( prop.getProjects().size()>0 ) {
									srcProp.setConflict(PropertyConflict.PropertyPrediates);
									prop.setConflict(PropertyConflict.PropertyPrediates);
								}
							}
						}
					}
				}
			}
		}
	}
}
