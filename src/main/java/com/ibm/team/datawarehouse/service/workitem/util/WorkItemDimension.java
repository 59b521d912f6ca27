/*
 * Resolves warehouse dimension rows to integer ids and builds the composite external-id strings
 * used for request state, type, priority, severity, resolution and status rows. Each lookup method
 * picks a schema name (RIODS, or RICALM for the two history lookups, when the caller passes null
 * or empty), formats it into a parameterized SELECT and hands the text and bind values to getId.
 * getId returns the first column of the last row read, or -1 when nothing matches. The calculate
 * methods only build strings, passing each result through AbstractSnapshotService.resizeString
 * with a limit of 100. The three status helpers share one case-insensitive mapping of group names.
 */
package com.ibm.team.datawarehouse.service.workitem.util;

import com.ibm.team.datawarehouse.service.AbstractSnapshotService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Defines how to retrieve the Request dimensions based ODS
 * ODSSchemaName is null, RIODS will be used as default
 *
 */
public class WorkItemDimension {
	
	/**
	 * Group names that the status helpers match with compareToIgnoreCase; calculateStatusName
	 * returns these spellings.
	 */
	private static String OPEN = "Open";
	private static String IN_PROGRESS = "InProgress";
	private static String CLOSED = "Closed";
	
	/**
	 * Status id values chosen for a matched group; calculateStatusExternalId and calculateStatusId
	 * fall back to OPEN_STATE for an unmatched group.
	 */
	private static String OPEN_STATE = "OPEN_STATES";
	private static String IN_PROGRESS_STATE = "IN_PROGRESS_STATES";
	private static String CLOSED_STATE = "CLOSED_STATES";
	
	/**
	 * Fallback schema names used when a caller passes a null or empty schema; the ODS one serves
	 * every lookup except the two REQUEST_HISTORY lookups, which use the CALM one.
	 */
	private static String DEFAULT_ODS_SCHEMA = "RIODS";
	private static String DEFAULT_CALM_SCHEMA = "RICALM";

    /**
     * Looks up the ID for a request classification. Returns -1 if the classification is not found.
     * 
     * @throws SQLException 
     */
    public static int getRequestClassificationId(Connection dw, String ODSSchemaName, String classificationName) throws SQLException {
        // The schema name is written into the SQL text by String.format rather than bound, because
        // JDBC placeholders can only carry values, not identifiers; it sits inside double quotes,
        // so its case is kept as given.
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
    	String statement = String.format(
                "SELECT \"REQUEST_CLASS_ID\" FROM \"%s\".\"REQUEST_CLASSIFICATION\" WHERE \"NAME\" = ?", ODSSchemaName); //$NON-NLS-1$
        // Returns -1 when no classification has this name; if several rows match, getId keeps the
        // id from the last one read.
        return getId(dw, statement, new String[] { classificationName });
    }
    
    /**
     * The query selects two columns, but getId reads only the first, so RELEASE_ID is returned and
     * EXTERNAL_KEY2 is ignored.
     */
    public static int getReleaseId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"RELEASE_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"RELEASE\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { externalKey2 });
    }

    /**
     * Of the four selected columns only TEAM_ID, the first, reaches the caller.
     */
    public static int getTeamAreaId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"TEAM_ID\", \"NAME\", \"EXTERNAL_KEY2\", \"SOURCE_ID\" FROM \"%s\".\"TEAM\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { externalKey2 });
    }

    /**
     * The UNION checks both ITERATION and M_ITERATION, returning TARGET_ITERATION_ID from the
     * latter under the ITERATION_ID alias. The schema is formatted in twice, once for each table.
     * When both tables match with different ids, the result is whichever row comes last, and no
     * ORDER BY fixes that order.
     */
    public static int getIterationId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"ITERATION_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"ITERATION\"  WHERE \"EXTERNAL_KEY2\" = ? UNION SELECT \"TARGET_ITERATION_ID\" AS \"ITERATION_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"M_ITERATION\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName, ODSSchemaName); //$NON-NLS-1$
        // The key is bound twice because the statement has two placeholders, one in each half of
        // the UNION, filled in order.
        return getId(dw, statement, new String[] { externalKey2, externalKey2 });
    }

    public static int getRequestCategoryId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_CATEGORY_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"REQUEST_CATEGORY\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { externalKey2 });
    }
    
    /**
     * Unlike the EXTERNAL_KEY2 lookups above, this one and the following dimension lookups match
     * on EXTERNAL_ID.
     */
    public static int lookupRequestStateId(Connection dw, String ODSSchemaName, String stateId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"sta\".\"REQUEST_STATE_ID\" FROM \"%s\".\"REQUEST_STATE\" \"sta\" WHERE \"sta\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { stateId });
    }
    
	/**
	 * The stateGroup argument is compared with REQUEST_STATUS.EXTERNAL_ID as given, with no
	 * group-name mapping applied here.
	 */
	public static int lookupRequestStatusId(Connection dw, String ODSSchemaName, String stateGroup) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"sta\".\"REQUEST_STATUS_ID\" FROM \"%s\".\"REQUEST_STATUS\" \"sta\" WHERE \"sta\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { stateGroup });
    }
    
	public static int lookupRequestTypeId(Connection dw, String ODSSchemaName, String typeId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"typ\".\"REQUEST_TYPE_ID\" FROM \"%s\".\"REQUEST_TYPE\" \"typ\" WHERE \"typ\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { typeId });
    }
    
	public static int lookupRequestPriorityId(Connection dw, String ODSSchemaName, String priorityId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"pri\".\"REQUEST_PRIORITY_ID\" FROM \"%s\".\"REQUEST_PRIORITY\" \"pri\" WHERE \"pri\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { priorityId });
    }
    
	public static int lookupRequestResolutionId(Connection dw, String ODSSchemaName, String resolutionId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"res\".\"REQUEST_RESOLUTION_ID\" FROM \"%s\".\"REQUEST_RESOLUTION\" \"res\" WHERE \"res\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { resolutionId });
    }
    
	public static int lookupRequestSeverityId(Connection dw, String ODSSchemaName, String severityId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"sev\".\"REQUEST_SEVERITY_ID\" FROM \"%s\".\"REQUEST_SEVERITY\" \"sev\" WHERE \"sev\".\"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { severityId });
    }

	/**
	 * Runs the same query as lookupResolverId, keyed by EXTERNAL_KEY2, and returns REQUEST_ID.
	 */
	public static int lookupRequestId(Connection dw, String ODSSchemaName, String itemId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_ID\", \"NAME\", \"SOURCE_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"REQUEST\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { itemId });
    }
    
	/**
	 * Finds the same REQUEST_ID as lookupRequestId, but matches on EXTERNAL_ID instead of
	 * EXTERNAL_KEY2.
	 */
	public static int lookupRequestIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"REQUEST\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }
    
	public static int lookupResolverId(Connection dw, String ODSSchemaName, String itemId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_ID\", \"NAME\", \"SOURCE_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"REQUEST\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { itemId });
    }
    
	/**
	 * Reads REQUEST_HISTORY from the CALM schema, so a null or empty schema falls back to RICALM,
	 * not RIODS.
	 */
	public static int lookupHistoryId(Connection dw, String CALMSchemaName, String historyItemId) throws SQLException {
        if (CALMSchemaName == null || CALMSchemaName.length() == 0) 
        	CALMSchemaName = DEFAULT_CALM_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_HISTORY_ID\", \"NAME\", \"SOURCE_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"REQUEST_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?", CALMSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { historyItemId });
    }
	
	/**
	 * Same query as lookupHistoryId. The predecessor value is used as the EXTERNAL_KEY2 to match.
	 */
	public static int lookupPreviousRequestHistoryId(Connection dw, String CALMSchemaName, String predecessor) throws SQLException {
        if (CALMSchemaName == null || CALMSchemaName.length() == 0) 
        	CALMSchemaName = DEFAULT_CALM_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUEST_HISTORY_ID\", \"NAME\", \"SOURCE_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"REQUEST_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?", CALMSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { predecessor });
    }
    
	/**
	 * The EID lookups from here down all take the first column of a NAME, EXTERNAL_ID query
	 * matched on EXTERNAL_ID, each in its own ODS table.
	 */
	public static int lookupTestCaseIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"TESTCASE_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"TESTCASE\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }
    
	public static int lookupExecutionResultIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"EXECUTION_RESULT_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"EXECUTION_RESULT\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }

	public static int lookupExecutionWorkItemIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"EXECWORKITEM_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"EXECUTION_WORKITEM\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }

	public static int lookupTestPlanIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"TESTPLAN_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"TESTPLAN\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }

	public static int lookupTestScriptIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"TESTSCRIPT_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"TESTSCRIPT\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }

	public static int lookupRequirementIdEID(Connection dw, String ODSSchemaName, String uniqueId) throws SQLException {
        if (ODSSchemaName == null || ODSSchemaName.length() == 0) 
        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
        String statement = String.format(
                "SELECT \"REQUIREMENT_ID\", \"NAME\", \"EXTERNAL_ID\" FROM \"%s\".\"REQUIREMENT\" WHERE \"EXTERNAL_ID\" = ?", ODSSchemaName); //$NON-NLS-1$
        return getId(dw, statement, new String[] { uniqueId });
    }
    
	/**
	 * Shared executor for all lookups. It prepares the statement, binds every arg as a string,
	 * scans the whole result and returns the int in column 1 of the final row, or -1 if there are
	 * no rows. SQLException from prepare, bind or execute reaches the caller.
	 */
	private static int getId(Connection dw, String statement, String[] args) throws SQLException {
        PreparedStatement s = null;
        ResultSet r = null;
        try {
            s = dw.prepareStatement(statement);
            
            // JDBC parameter indexes start at 1, so args[0] fills the first placeholder; args must
            // supply exactly one value per placeholder, in order.
            for (int i = 0; i < args.length; i++) {
                s.setString(i+1, args[i]);
            }
            
            // -1 is the not-found value that callers receive when the query returns no rows.
            int id = -1;
            r = s.executeQuery();
            // Every row is read and each overwrites id, so rows 7 then 9 give 9. A SQL NULL in
            // column 1 reads as 0 by JDBC rules, not -1.
            while (r.next()) {
                id = r.getInt(1);
            }
            
            return id;
        }
        finally {
            // The result set is closed before its statement. Close errors are swallowed so they
            // cannot replace the returned id or an exception already thrown from the try block.
            try {
                if (r != null) { r.close(); }
                if (s != null) { s.close(); }
            }
            catch (Exception e) {
                
            }
        }
    }

    
    /**
     * Builds the trimmed project id, the letter s and the unchanged stateId. For example, " P1 "
     * and "5" give "P1s5" before resizing. A null projectItemId throws NullPointerException at
     * trim.
     */
    public static String calculateStateExternalId(String projectItemId, String stateId) {
        return AbstractSnapshotService.resizeString(projectItemId.trim() + 's' + stateId, 100L);
    }

    /**
     * The letter t keeps a type id apart from a state, priority or other dimension id built from
     * the same project and value: "P1" and "5" give "P1t5".
     */
    public static String calculateTypeExternalId(String projectItemId, String typeId) {
        return AbstractSnapshotService.resizeString(projectItemId.trim() + 't' + typeId, 100L);
    }

    /**
     * Uses the letter p, so "P1" and "5" give "P1p5".
     */
    public static String calculatePriorityExternalId(String projectItemId, String priorityId) {
        return AbstractSnapshotService.resizeString(projectItemId.trim() + 'p' + priorityId, 100L);
    }

    /**
     * Severity uses the letter v, so "P1" and "5" give "P1v5".
     */
    public static String calculateSeverityExternalId(String projectItemId, String severityId) {
        return AbstractSnapshotService.resizeString(projectItemId.trim() + 'v' + severityId, 100L);
    }

    /**
     * Uses the letter r, so "P1" and "5" give "P1r5".
     */
    public static String calculateResolutionExternalId(String projectItemId, String resolutionId) {
        return AbstractSnapshotService.resizeString(projectItemId.trim() + 'r' + resolutionId, 100L);
    }
    
    /**
     * Maps the group name to a status id, then joins project id, the letter g and that id. For
     * example, "P1" and "inprogress" give "P1gIN_PROGRESS_STATES". Unlike the other calculate
     * methods, projectItemId is not trimmed here; a null group throws NullPointerException.
     */
    public static String calculateStatusExternalId(String projectItemId, String group) {
    	String groupId;
    	if (group.compareToIgnoreCase(OPEN)==0) {
    		groupId = OPEN_STATE;
    	}
    	else if (group.compareToIgnoreCase(IN_PROGRESS)==0) {
    		groupId = IN_PROGRESS_STATE;
    	}
    	else if (group.compareToIgnoreCase(CLOSED)==0) {
    		groupId = CLOSED_STATE;
    	}
    	else {
    		// Any group name other than the three known ones, including an empty string, is
    		// treated as open.
    		groupId = OPEN_STATE;
    	}

    	return AbstractSnapshotService.resizeString(projectItemId + 'g' + groupId, 100L);
    }

    /**
     * Applies the same mapping and fallback as calculateStatusExternalId without the project
     * prefix, so the two stay consistent if a group name changes.
     */
    public static String calculateStatusId(String group) {
    	if (group.compareToIgnoreCase(OPEN)==0) {
    		return OPEN_STATE;
    	}
    	else if (group.compareToIgnoreCase(IN_PROGRESS)==0) {
    		return IN_PROGRESS_STATE;
    	}
    	else if (group.compareToIgnoreCase(CLOSED)==0) {
    		return CLOSED_STATE;
    	}
    	else {
    		return OPEN_STATE;
    	}
    }

    /**
     * Returns the canonical spelling, so "CLOSED" gives "Closed". An unrecognized group gives an
     * empty string, not the open default used by the id methods above.
     */
    public static String calculateStatusName(String group) {
    	if (group.compareToIgnoreCase(OPEN)==0) {
    		return OPEN;
    	}
    	else if (group.compareToIgnoreCase(IN_PROGRESS)==0) {
    		return IN_PROGRESS;
    	}
    	else if (group.compareToIgnoreCase(CLOSED)==0) {
    		return CLOSED;
    	}
    	else {
    		return "";
    	}
    }
}
