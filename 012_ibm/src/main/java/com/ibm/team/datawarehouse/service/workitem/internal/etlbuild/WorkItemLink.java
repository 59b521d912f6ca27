/*
 * Copies link records from a data mart's Link table into operational data store tables as one step
 * of a warehouse ETL build. execute prepares every SQL statement first, then streams the remote
 * rows and resolves each link end to a work item id through WorkItemDimension lookups. Links whose
 * two ends are both work items are upserted into REQUEST_RELATIONAL_LINK. Links from a work item
 * to a test case, execution result, execution work item, requirement, test plan or test script go
 * into the matching lookup table, but only when that triple is not already stored. The prepared
 * statements and counters are instance fields shared by execute and the private helpers, so the
 * helpers work only while execute runs, after its setup block.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Holds per-run state: the prepared statements that execute assigns and closes, plus the selected,
 * inserted, updated and ignored counters and the millisecond timers. Nothing in the class resets
 * the counters or timers, so calling execute twice on the same instance logs totals summed over
 * both calls.
 */
public class WorkItemLink {

    /**
     * Work item link type names as they arrive in the remote name column; execute compares the
     * name against these constants to choose the destination table, and linkTypeMap turns each
     * into the value stored in LINK_TYPE.
     */
    private static final String WORKITEM_LINKTYPE_AFFECTS_EXECUTION_RESULT =
							"com.ibm.team.workitem.linktype.affectsExecutionResult";

		private static final String WORKITEM_LINKTYPE_BLOCKS_TEST_EXECUTION_RECORD =
							"com.ibm.team.workitem.linktype.blocksTestExecutionRecord";

    /**
     * Both testedByTestCase and qm.relatedTestCase route to REQUEST_TESTCASE_LOOKUP, each stored
     * under its own mapped LINK_TYPE value.
     */
    private static final String WORKITEM_LINKTYPE_TESTED_BY_TEST_CASE =
                        "com.ibm.team.workitem.linktype.testedByTestCase";

    private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_CASE =
                        "com.ibm.team.workitem.linktype.qm.relatedTestCase";

    private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_PLAN =
                        "com.ibm.team.workitem.linktype.qm.relatedTestPlan";

    private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_SCRIPT =
                        "com.ibm.team.workitem.linktype.qm.relatedTestScript";

		/**
		 * implementsRequirement, rm.tracksRequirement and rm.relatedRequirement all route to
		 * REQUEST_REQUIREMENT lookup handling in processRecord5, each under its own mapped value.
		 */
		private static final String WORKITEM_LINKTYPE_IMPLEMENTS_REQUIREMENT =
							"com.ibm.team.workitem.linktype.implementsRequirement";

		private static final String WORKITEM_LINKTYPE_RM_TRACKS_REQUIREMENT =
							"com.ibm.team.workitem.linktype.rm.tracksRequirement";

    private static final String WORKITEM_LINKTYPE_RM_RELATED_REQUIREMENT =
                        "com.ibm.team.workitem.linktype.rm.relatedRequirement";

    /**
     * Values written to the LINK_TYPE column of the lookup tables and matched by the count
     * statements; each is the image of exactly one work item link type in linkTypeMap.
     */
    private static final String CLM_AFFECTS_TEST_RESULT =
                        "com.ibm.clm.affectsTestResult";

    private static final String CLM_BLOCKS_TEST_EXECUTION =
                        "com.ibm.clm.blocksTestExecution";

    private static final String CLM_TESTS_DEVELOPMENT_ITEM =
                        "com.ibm.clm.testsDevelopmentItem";

    private static final String CLM_RELATED_TEST_CASE =
                        "com.ibm.clm.relatedTestCase";

    private static final String CLM_RELATED_TEST_PLAN =
                        "com.ibm.clm.relatedTestPlan";

    private static final String CLM_RELATED_TEST_SCRIPT =
                        "com.ibm.clm.relatedTestScript";

    private static final String CLM_IMPLEMENTS_REQUIREMENT =
                        "com.ibm.clm.implementsRequirement";

    private static final String CLM_TRACKS_REQUIREMENT =
                        "com.ibm.clm.tracksRequirement";

    /**
     * Reached only from the rm.relatedRequirement type in linkTypeMap, so related-requirement
     * links are stored under this affects value rather than a separate related value.
     */
    private static final String CLM_AFFECTS_REQUIREMENT = 
                        "com.ibm.clm.affectsRequirement";

    private long selected; // total number of records selected from remote database

    private long updated; // total number of records updated in the staging database

    private long inserted; // total number of records inserted into the staging database

    private long ignored; // total number of selected records ignored due to issues detected
                          // during processing (typically concerns detected by lookup operations)

    private long timeUpdating; // total time spent updating (executing SQL updates)

    private long timeInserting; // total time spent inserting (executing SQL inserts)

    private long timeLookingUp; // total time spent looking up (executing SQL queries)

    private long fetchTime; // total time spent fetching remote records from data mart

    /**
     * All timers hold wall-clock milliseconds from System.currentTimeMillis; totalTime is assigned
     * once, in execute's finally block, as the span since execute began.
     */
    private long totalTime; // overall total time

    /* Statement set for first type of link */

    private PreparedStatement insertStatement1;

    /**
     * Rewrites every column of one REQUEST_RELATIONAL_LINK row chosen by REQUEST_RELATION_ID,
     * which binds to parameter 10.
     */
    private PreparedStatement updateStatement1;

    /**
     * Finds existing relational link rows by EXTERNAL_KEY2, which holds the remote itemId;
     * processRecord1 uses the first row returned to choose update over insert.
     */
    private PreparedStatement processStatement1;

    /**
     * Reads the current largest REQUEST_RELATION_ID; insertRecord1 adds one to it to form each new
     * key.
     */
    private PreparedStatement maxIdStatement1;

    /* Statement set for second type of link */

    private PreparedStatement insertStatement2;

    /**
     * Each count statement in groups 2 to 7 counts rows matching REQUEST_ID, the other end's id
     * and LINK_TYPE; its paired insert runs only when the count is zero, which keeps each triple
     * to a single row.
     */
    private PreparedStatement countStatement2;

    /* Statement set for third type of link */

    private PreparedStatement insertStatement3;

    private PreparedStatement countStatement3;

    /* Statement set for fourth type of link */

    private PreparedStatement insertStatement4;

    private PreparedStatement countStatement4;

    /* Statement set for fifth type of link */

    private PreparedStatement insertStatement5;

    private PreparedStatement countStatement5;

    /* Statement set for sixth type of link */

    private PreparedStatement insertStatement6;

    private PreparedStatement countStatement6;

    /* Statement set for seventh type of link */

    private PreparedStatement insertStatement7;

    private PreparedStatement countStatement7;

    /**
     * Maps a work item link type name to the value stored in LINK_TYPE. A name absent from the map
     * gives null in execute, which turns off the secondary lookups for that row, so such a row can
     * only be stored when both ends are work items.
     */
    private static final Map<String, String> linkTypeMap;

    static {
        // Filled once at class load with nine entries; no other code in the class writes to it.
        linkTypeMap = new HashMap<String, String>();
        linkTypeMap.put(WORKITEM_LINKTYPE_AFFECTS_EXECUTION_RESULT, CLM_AFFECTS_TEST_RESULT);
        linkTypeMap.put(WORKITEM_LINKTYPE_BLOCKS_TEST_EXECUTION_RECORD, CLM_BLOCKS_TEST_EXECUTION);
        linkTypeMap.put(WORKITEM_LINKTYPE_TESTED_BY_TEST_CASE, CLM_TESTS_DEVELOPMENT_ITEM);
        linkTypeMap.put(WORKITEM_LINKTYPE_QM_RELATED_TEST_CASE, CLM_RELATED_TEST_CASE);
        linkTypeMap.put(WORKITEM_LINKTYPE_QM_RELATED_TEST_PLAN, CLM_RELATED_TEST_PLAN);
        linkTypeMap.put(WORKITEM_LINKTYPE_QM_RELATED_TEST_SCRIPT, CLM_RELATED_TEST_SCRIPT);
        linkTypeMap.put(WORKITEM_LINKTYPE_IMPLEMENTS_REQUIREMENT, CLM_IMPLEMENTS_REQUIREMENT);
        linkTypeMap.put(WORKITEM_LINKTYPE_RM_TRACKS_REQUIREMENT, CLM_TRACKS_REQUIREMENT);
        linkTypeMap.put(WORKITEM_LINKTYPE_RM_RELATED_REQUIREMENT, CLM_AFFECTS_REQUIREMENT);
    }

    /**
     * Runs the link ETL step. Returns true only when the remote rows are fully read without an
     * exception and closing resources throws nothing; returns false when either connection is
     * null, when any exception escapes row processing, or when closing fails. dbVendor must be
     * non-null once both connections are present, since compareToIgnoreCase is called on it, and
     * modifiedSince is placed unquoted into the query text.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection rds, 
                           String odsSchema, String calmSchema, String dwSchema, 
                           String dataMartSchema, String resourceGroupId, Timestamp etlStartTime, 
                           String modifiedSince, Log logger, String dbVendor,
                           IInternalDataWarehouseService dwService) {
        // Logged before the connection check, so a null connection yields a started entry with no
        // finished entry, because the finished log sits in the finally block that only the
        // non-null path reaches.
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // dataWarehouseConnection serves every lookup and write in odsSchema, while rds is used
        // only to read the data mart rows.
        if(dataWarehouseConnection != null && rds != null){
            // Case-insensitive, so "oracle" and "Oracle" both select the three-argument getItemId
            // calls below.
            boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
            Statement s = null;
            XdcResultSet r = null;
            try {
                
                { 
                    /* set up query statements */
                    processStatement1 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT \"REQUEST_RELATION_ID\" FROM \"%s\".\"REQUEST_RELATIONAL_LINK\" WHERE \"EXTERNAL_KEY2\" = ?",
                            odsSchema));
                    // Prepared once but run again before every insert, so ids inserted earlier in
                    // this same run are included in the maximum.
                    maxIdStatement1 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT MAX(\"REQUEST_RELATION_ID\") FROM \"%s\".\"REQUEST_RELATIONAL_LINK\"",
                            odsSchema));
                    // Placeholder order here, id first and soft-delete flag last, must match the
                    // parameter indexes bound in insertRecord1.
                    insertStatement1 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                                "INSERT INTO \"%s\".\"REQUEST_RELATIONAL_LINK\" (", odsSchema))
                            .append("\"REQUEST_RELATION_ID\", ")
                            .append("\"EXTERNAL_KEY2\", ")
                            .append("\"NAME\", ")
                            .append("\"REC_DATETIME\", ")
                            .append("\"EXTERNAL_ID\", ")
                            .append("\"URL\", ")
                            .append("\"SOURCE_ID\", ")
                            .append("\"REQUEST1_ID\", ")
                            .append("\"REQUEST2_ID\", ")
                            .append("\"ISSOFTDELETED\"")
                            .append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
                            .toString());
                    // SET placeholders 1 to 9 follow the insert's column order minus the id, and
                    // the id moves to placeholder 10 in the WHERE clause; updateRecord1 binds in
                    // exactly this order.
                    updateStatement1 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                                        "UPDATE \"%s\".\"REQUEST_RELATIONAL_LINK\" ", odsSchema))
                            .append("SET \"EXTERNAL_KEY2\" = ?, ")
                            .append("\"NAME\" = ?, ")
                            .append("\"REC_DATETIME\" = ?, ")
                            .append("\"EXTERNAL_ID\" = ?, ")
                            .append("\"URL\" = ?, ")
                            .append("\"SOURCE_ID\" = ?, ")
                            .append("\"REQUEST1_ID\" = ?, ")
                            .append("\"REQUEST2_ID\" = ?, ")
                            .append("\"ISSOFTDELETED\" = ? ")
                            .append("WHERE \"REQUEST_RELATION_ID\" = ?")
                            .toString());
                }

                { 
                    // Groups 2 to 7 each prepare the same pair for one lookup table: a count keyed
                    // on request id, other-end id and link type, and a three-column insert. Only
                    // the table name and the middle column differ between groups.
                    countStatement2 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTCASE_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTCASE_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement2 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"REQUEST_TESTCASE_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"TESTCASE_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
                }

                { 
                    countStatement3 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"EXECRES_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECUTION_RESULT_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement3 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"EXECRES_REQUEST_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"EXECUTION_RESULT_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
												}

                { 
                    countStatement4 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECWORKITEM_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement4 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"EXECWORKITEM_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
                }

                { 
                    countStatement5 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"REQUIREMENT_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement5 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"REQUIREMENT_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
												}

                { 
                    countStatement6 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTPLAN_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTPLAN_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement6 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"REQUEST_TESTPLAN_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"TESTPLAN_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
												}

                { 
                    // If any prepare call throws, the later fields are not assigned, the catch
                    // returns false, and closeStatements in the finally block skips entries that
                    // are still null.
                    countStatement7 = dataWarehouseConnection.prepareStatement(String.format(
                            "SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTSCRIPT_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTSCRIPT_ID\" = ? AND \"LINK_TYPE\" = ?",
                            odsSchema));
                    insertStatement7 = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format(
                            "INSERT INTO \"%s\".\"REQUEST_TESTSCRIPT_LOOKUP\" (", odsSchema))
                            .append("\"REQUEST_ID\", ")
                            .append("\"TESTSCRIPT_ID\", ")
                            .append("\"LINK_TYPE\"")
                            .append(") VALUES (?, ?, ?)")
                            .toString());
												}

                // A plain Statement suffices because the data mart query has no bind parameters;
                // it is closed in the finally block right after its result set.
                s = rds.createStatement();

                // Column positions follow the SELECT list below: 1 name, 2 sourceItemId, 3
                // modified, 4 uniqueId, 5 targetUniqueId, 6 sourceUniqueId, 7 href, 8
                // targetItemId, 9 itemId, 10 archived, 11 DATASOURCE_ID. Reordering that list
                // requires renumbering these constants.
                final int NAME = 1;
                final int SOURCE_REQUEST_ID = 2;
                final int REC_DATETIME = 3;
                final int LINK_ID = 4;
                final int TARGET_REQUEST_ID = 5;
                final int SOURCE_EXTERNAL_ID = 6;
                final int URL = 7;
                final int TARGET_EXTERNAL_ID = 8;
                final int EXTERNAL_ID = 9;
                final int SOFT_DELETED = 10;
                final int SOURCE_ID = 11;

                { // process data mart links
                    long startFetch = System.currentTimeMillis();
                    // Only rows for the given modifiedsince value are selected. The schema and
                    // value are formatted straight into the text, and fetchTime here covers
                    // executing the query; each row fetch is timed separately inside the loop.
                    r = new XdcResultSet(s.executeQuery(String.format(
                                                "SELECT name, sourceItemId, modified, uniqueId, targetUniqueId, sourceUniqueId, href, targetItemId, itemId, archived, DATASOURCE_ID FROM %s.Link where modifiedsince=%s",
                                                dataMartSchema, modifiedSince)));
                    fetchTime += System.currentTimeMillis() - startFetch;

                    // The loop leaves only through the return when rows run out or through an
                    // exception caught below; continue moves on to the next row.
                    while (true) {
                        startFetch = System.currentTimeMillis();
                        boolean notDone = r.next();
                        fetchTime += System.currentTimeMillis() - startFetch;

                        if (!notDone) {
                            // The finally block still runs after this return, so statistics,
                            // closing and logging happen; a return executed inside that block
                            // would replace this true.
                            return true; // done!
                        }

                        // Every row read counts as selected, including rows later ignored and
                        // archived rows that are skipped without being counted as ignored.
                        selected++;

                        String name = r.getString(NAME);
                        // A row without a name cannot be classified, so it is counted as ignored
                        // before any database lookup is spent on it.
                        if (name == null) {
                            ignored++;
                            continue;
                        }
                        // Null when the name is not one of the nine mapped types.
                        String linkType = linkTypeMap.get(name);

                        // On Oracle the item id is read through the variant taking a width of 40
                        // and a space character; both variants read the same column.
                        String sourceItemId = oracle ? r.getItemId(SOURCE_REQUEST_ID, 40, ' ') :
                                                       r.getItemId(SOURCE_REQUEST_ID);
                        
                        Timestamp modified = r.getTimestamp(REC_DATETIME);
                        String uniqueId = r.getString(LINK_ID);
                        String targetUniqueId = r.getString(TARGET_REQUEST_ID); // EID is here
                        String sourceUniqueId = r.getString(SOURCE_EXTERNAL_ID); // EID is here
                        String href = r.getString(URL);
                        String targetItemId = oracle ? r.getItemId(TARGET_EXTERNAL_ID, 40, ' ') :
                                                       r.getItemId(TARGET_EXTERNAL_ID);
                        String itemId = oracle ? r.getItemId(EXTERNAL_ID, 40, ' ') : 
                                                     r.getItemId(EXTERNAL_ID);
                        boolean archived = r.getBoolean(SOFT_DELETED);
                        String dataSourceId = r.getString(SOURCE_ID);

                        int requestId = -1; // a link is only recorded if one of its participants is a known work item
                        int sourceRequestId = -1;

                        // Each end is resolved by lookupRequestIdEID on its unique id first,
                        // falling back to lookupRequestId on its item id only when the unique id
                        // is missing or empty or that lookup returns -1. For example, a row with
                        // an empty sourceUniqueId and a set sourceItemId goes straight to
                        // lookupRequestId.
                        if ( sourceUniqueId != null && sourceUniqueId.length() > 0 ) {
                            sourceRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                        }
                        if ( sourceRequestId == -1 && sourceItemId != null && sourceItemId.length() > 0 ) {
                            sourceRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, sourceItemId);
                        }
                        if ( sourceRequestId != -1 ) {
                            requestId = sourceRequestId;
                        }

                        int targetRequestId = -1;

                        if ( targetUniqueId != null && targetUniqueId.length() > 0 ) {
                            targetRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                        }
                        if ( targetRequestId == -1 && targetItemId != null && targetItemId.length() > 0 ) {
                            targetRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, targetItemId);
                        }
                        // When both ends resolve, requestId ends up as the target's id; when only
                        // one does, it is that end's id. Example: source resolves to 17 and target
                        // to -1, giving requestId 17, sourceRequestId 17 and targetRequestId -1.
                        if ( targetRequestId != -1 ) {
                            requestId = targetRequestId;
                        }

                        // Such a row is counted as ignored and nothing is written for it.
                        if ( requestId == -1 ) { // not related to any known work item
                            ignored++;
                            continue;
                        }

                        int testCaseId = -1; // the other participant is looked up among the test cases,
                        // execution results, execution work items, requirements, test plans and test scripts
                        int executionResultId = -1;
                        int executionWorkItemId = -1;
                        int requirementId = -1;
                        int testPlanId = -1;
                        int testScriptId = -1;

                        // Runs only for mapped link types where exactly one end is a work item,
                        // since requestId is known to be set by now. The other end is tried as a
                        // test case, then execution result, execution work item, requirement, test
                        // plan and test script; the first kind that returns an id ends the chain,
                        // and each kind tries the source unique id before the target one. The work
                        // item end's own unique id is also passed to these lookups.
                        if ( linkType != null && ( sourceRequestId == -1 || targetRequestId == -1 ) ) {
                            testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                            if ( testCaseId == -1 ) {
                                testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                            }

                            if ( testCaseId == -1 ) {
                                executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                                if ( executionResultId == -1 ) {
                                    executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, odsSchema,
                                                                                                     targetUniqueId);
                                }
                            }

																if ( testCaseId == -1 && executionResultId == -1 ) {
																		executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
																		if ( executionWorkItemId == -1 ) {
																				executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, odsSchema,
																																																						 targetUniqueId);
																		}
																}

																if ( testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1 ) {
																		requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
																		if ( requirementId == -1 ) {
																				requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
																		}
																}

                            if ( testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1 && requirementId == -1 ) {
                                testPlanId = WorkItemDimension.lookupTestPlanIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                                if ( testPlanId == -1 ) {
                                    testPlanId = WorkItemDimension.lookupTestPlanIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                                }
                            }

                            if ( testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1 && requirementId == -1 && testPlanId == -1 ) {
                                testScriptId = WorkItemDimension.lookupTestScriptIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                                if ( testScriptId == -1 ) {
                                    testScriptId = WorkItemDimension.lookupTestScriptIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                                }
                            }
                        }

                        // Links between two work items are upserted whether archived or not and
                        // whether or not the name is in linkTypeMap; archived is kept in
                        // ISSOFTDELETED instead of being skipped.
                        if ( sourceRequestId != -1 && targetRequestId != -1 ) { // link between wi's

                            processRecord1(itemId,
                                           name,
                                           modified,
                                           uniqueId,
                                           href,
                                           dataSourceId,
                                           sourceRequestId,
                                           targetRequestId,
                                           archived);
                        } else if ( !archived ) {

                            // Archived rows that are not between two work items never reach this
                            // point, so they get neither a write nor an ignored count. Each branch
                            // needs an id of the right kind and a matching name. Example: a
                            // relatedTestPlan link whose other end first resolved as a test case
                            // leaves testPlanId at -1, so no branch matches and the row is counted
                            // as ignored.
                            if ( requestId != -1 && testCaseId != -1 &&
                                ( name.equals(WORKITEM_LINKTYPE_TESTED_BY_TEST_CASE) || 
                                  name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_CASE)) ) {
                                // linkType is the mapped value, so for instance a testedByTestCase
                                // link is stored under CLM_TESTS_DEVELOPMENT_ITEM.
                                processRecord2(requestId, testCaseId, linkType);
                            } else if ( requestId != -1 && executionResultId != -1 &&
                                        name.equals(WORKITEM_LINKTYPE_AFFECTS_EXECUTION_RESULT) ) {
                                processRecord3(requestId, executionResultId, linkType);
                            } else if ( requestId != -1 && executionWorkItemId != -1 &&
                                        name.equals(WORKITEM_LINKTYPE_BLOCKS_TEST_EXECUTION_RECORD) ) {
                                processRecord4(requestId, executionWorkItemId, linkType);
                            } else if ( requestId != -1 && requirementId != -1 && 
                                        ( name.equals(WORKITEM_LINKTYPE_IMPLEMENTS_REQUIREMENT) ||
                                          name.equals(WORKITEM_LINKTYPE_RM_RELATED_REQUIREMENT) ||
                                          name.equals(WORKITEM_LINKTYPE_RM_TRACKS_REQUIREMENT) ) ) {
                                processRecord5(requestId, requirementId, linkType);
                            } else if ( requestId != -1 && testPlanId != -1 &&
                                        name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_PLAN) ) {
                                processRecord6(requestId, testPlanId, linkType);
                            } else if ( requestId != -1 && testScriptId != -1 &&
                                        name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_SCRIPT) ) {
                                processRecord7(requestId, testScriptId, linkType);
                            } else {
                                // Reached when the other end resolved to no kind at all, or to a
                                // kind that does not fit the link name.
                                ignored++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is logged and the row loop stops; this method issues no commit or
                // rollback on either connection, so the fate of rows already written depends on
                // the connection's transaction settings.
                logger.error(e.getMessage(), e);
                succeeded = false;
                return false;
            } finally {
                // gather statistics
                try {
                    // Runs on both the success and failure paths and only for
                    // REQUEST_RELATIONAL_LINK; a TeamRepositoryException here is logged and does
                    // not change the result.
                    dwService.updateStatistics(dataWarehouseConnection, odsSchema, "REQUEST_RELATIONAL_LINK");
                } catch (TeamRepositoryException e) {
                    logger.error(e.getMessage(), e);
                }

                try {
                    // The result set is closed before its statement, and both before the prepared
                    // statements.
                    if (r != null) {
                        r.close();
                    }
                    if (s != null) {
                        s.close();
                    }

                    closeStatements(insertStatement1,
                                    updateStatement1,
                                    processStatement1,
                                    maxIdStatement1,
                                    insertStatement2,
                                    countStatement2,
                                    insertStatement3,
                                    countStatement3,
                                    insertStatement4,
                                    countStatement4,
                                    insertStatement5,
                                    countStatement5,
                                    insertStatement6,
                                    countStatement6,
                                    insertStatement7,
                                    countStatement7);
                }

                catch (Exception e) {
                    // A return inside finally replaces any pending return, so a close failure
                    // turns a successful run into false and skips the counter and timing logs
                    // below; the exception itself is not logged.
                    return false;
                }

                // Logged for both successful and failed runs; succeeded tells the finished entry
                // which of the two it was.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                // Measured from startTime at method entry, so it includes statement preparation,
                // statistics gathering and closing.
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        } else {
            succeeded = false;
        }

        // Reached only when a connection was null; a successful run returns from inside the row
        // loop instead.
        return false;
    }

    /**
     * Processes the specified record by looking for an entry in REQUEST_RELATIONAL_LINK
     * with an EXTERNAL_KEY2 value corresponding to the specified itemId. If the record exists,
     * it is updated with the values specified in the parameter list. If no corresponding record
     * exists, one is created using the other specified parameter values.
     *
     * @param itemId This is used as the EXTERNAL_KEY2
     * @param name This is used as the name
     * @param modified This is used for the REC_DATETIME
     * @param uniqueId This is used as the EXTERNAL_ID
     * @param href This is used for the URL
     * @param dataSourceId This is used as the source
     * @param sourceRequestId The request ID stored as REQUEST1_ID
     * @param targetRequestId The request ID stored as REQUEST2_ID
     * @param archived Whether the link is soft deleted
     */
    private void processRecord1(String itemId,
                                String name,
                                Timestamp modified,
                                String uniqueId,
                                String href,
                                String dataSourceId,
                                int sourceRequestId,
                                int targetRequestId,
                                boolean archived)
        throws SQLException {

        // Matching uses EXTERNAL_KEY2 alone, so name, uniqueId and the request ids play no part in
        // choosing between insert and update. Lookup time is added only when the query completes
        // without an exception.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();

        try {
            processStatement1.setString(1, itemId);
            r = processStatement1.executeQuery();
            long requestRelationId = -1;

            // If several rows carry this key, only the first one the database returns is updated.
            if (r.next()) {
                requestRelationId = r.getLong(1); // update an existing record
            }

            timeLookingUp += System.currentTimeMillis() - lookupStart;

            if (requestRelationId == -1) {
                insertRecord1(itemId,
                              name,
                              modified,
                              uniqueId,
                              href,
                              dataSourceId,
                              sourceRequestId,
                              targetRequestId,
                              archived);
            } else {
                updateRecord1(requestRelationId,
                              itemId,
                              name,
                              modified,
                              uniqueId,
                              href,
                              dataSourceId,
                              sourceRequestId,
                              targetRequestId,
                              archived);
            }
        } finally {
            // The result set is closed even when the insert or update throws, and that exception
            // then propagates to execute's catch.
            if (r != null) {
                r.close();
            }
        }
    }

    private void insertRecord1(String itemId,
                               String name,
                               Timestamp modified,
                               String uniqueId,
                               String href,
                               String dataSourceId,
                               int sourceRequestId,
                               int targetRequestId,
                               boolean archived)
        throws SQLException {

        // The new key is the current maximum plus one, read just before inserting. Example: a
        // maximum of 41 gives 42; on an empty table MAX yields SQL NULL, getLong reads that as 0,
        // and the first id becomes 1.
        ResultSet r = null;
        long requestRelationId = -1;
        long lookupStart = System.currentTimeMillis();

        try {
            r = maxIdStatement1.executeQuery();

            // An aggregate query returns one row; if none came back the key would be -1 plus 1,
            // which is 0.
            if (r.next()) {
                requestRelationId = r.getLong(1);
            }
        } finally {
            if (r != null) {
                r.close();
            }

            // Added in finally, so the time of a failed maximum lookup is counted as well.
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }

        insertStatement1.setLong(1, requestRelationId + 1);

        insertStatement1.setString(2, itemId);
        insertStatement1.setString(3, name);
        insertStatement1.setTimestamp(4, modified);
        insertStatement1.setString(5, uniqueId);
        insertStatement1.setString(6, href);
        insertStatement1.setString(7, dataSourceId);
        insertStatement1.setInt(8, sourceRequestId);
        insertStatement1.setInt(9, targetRequestId);
        insertStatement1.setBoolean(10, archived);

        long insertStart = System.currentTimeMillis();
        insertStatement1.execute();
        // The counter rises only after execute returns normally; a failing insert throws out to
        // execute's catch, which ends the whole run.
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    private void updateRecord1(long requestRelationId,
                               String itemId,
                               String name,
                               Timestamp modified,
                               String uniqueId,
                               String href,
                               String dataSourceId,
                               int sourceRequestId,
                               int targetRequestId,
                               boolean archived)
        throws SQLException {

        // Every column is rewritten, including EXTERNAL_KEY2 with the same itemId that located the
        // row, so the row keeps its key. Binding order must match updateStatement1's placeholders,
        // with the relation id last at 10.
        updateStatement1.setString(1, itemId);
        updateStatement1.setString(2, name);
        updateStatement1.setTimestamp(3, modified);
        updateStatement1.setString(4, uniqueId);
        updateStatement1.setString(5, href);
        updateStatement1.setString(6, dataSourceId);
        updateStatement1.setInt(7, sourceRequestId);
        updateStatement1.setInt(8, targetRequestId);
        updateStatement1.setBoolean(9, archived);
        updateStatement1.setLong(10, requestRelationId);

        long updateStart = System.currentTimeMillis();
        updateStatement1.execute();
        // Counts only REQUEST_RELATIONAL_LINK updates; the lookup tables are never updated, only
        // inserted into.
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }

    private void processRecord2(int requestId, int testCaseId, String linkType) throws SQLException
    {
        // Stores the request, test case and link type triple in REQUEST_TESTCASE_LOOKUP only when
        // no such row exists; existing rows are left untouched, so rerunning over the same links
        // adds nothing.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement2.setInt(1, requestId);
            countStatement2.setInt(2, testCaseId);
            countStatement2.setString(3, linkType);
            r = countStatement2.executeQuery();
            // Starts at -1 so that a query returning no row skips the insert, since only an exact
            // zero count triggers it.
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            // Added only when the count query completes; an exception skips it and reaches
            // execute's catch after the result set is closed.
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement2.setInt(1, requestId);
                insertStatement2.setInt(2, testCaseId);
                insertStatement2.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement2.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }

    private void processRecord3(int requestId, int executionResultId, String linkType) throws SQLException
    {
        // Same count-then-insert pattern as processRecord2, against EXECRES_REQUEST_LOOKUP keyed
        // on the execution result id; only affectsExecutionResult links reach it.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement3.setInt(1, requestId);
            countStatement3.setInt(2, executionResultId);
            countStatement3.setString(3, linkType);
            r = countStatement3.executeQuery();
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement3.setInt(1, requestId);
                insertStatement3.setInt(2, executionResultId);
                insertStatement3.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement3.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }

    private void processRecord4(int requestId, int executionWorkItemId, String linkType) throws SQLException
    {
        // Same count-then-insert pattern against EXECWORKITEM_REQUEST_LOOKUP keyed on the
        // execution work item id; only blocksTestExecutionRecord links reach it.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement4.setInt(1, requestId);
            countStatement4.setInt(2, executionWorkItemId);
            countStatement4.setString(3, linkType);
            r = countStatement4.executeQuery();
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement4.setInt(1, requestId);
                insertStatement4.setInt(2, executionWorkItemId);
                insertStatement4.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement4.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }
    
    private void processRecord5(int requestId, int requirementId, String linkType) throws SQLException
    {
        // Same count-then-insert pattern against REQUIREMENT_REQUEST_LOOKUP. Three link names
        // reach it, each stored under its own mapped value, so one request and requirement pair
        // can hold up to three rows.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement5.setInt(1, requestId);
            countStatement5.setInt(2, requirementId);
            countStatement5.setString(3, linkType);
            r = countStatement5.executeQuery();
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement5.setInt(1, requestId);
                insertStatement5.setInt(2, requirementId);
                insertStatement5.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement5.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }

    private void processRecord6(int requestId, int testPlanId, String linkType) throws SQLException
    {
        // Same count-then-insert pattern against REQUEST_TESTPLAN_LOOKUP keyed on the test plan
        // id; only qm.relatedTestPlan links reach it.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement6.setInt(1, requestId);
            countStatement6.setInt(2, testPlanId);
            countStatement6.setString(3, linkType);
            r = countStatement6.executeQuery();
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement6.setInt(1, requestId);
                insertStatement6.setInt(2, testPlanId);
                insertStatement6.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement6.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }

    private void processRecord7(int requestId, int testScriptId, String linkType) throws SQLException
    {
        // Same count-then-insert pattern against REQUEST_TESTSCRIPT_LOOKUP keyed on the test
        // script id; only qm.relatedTestScript links reach it.
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            countStatement7.setInt(1, requestId);
            countStatement7.setInt(2, testScriptId);
            countStatement7.setString(3, linkType);
            r = countStatement7.executeQuery();
            long count = -1;
            if ( r.next() ) {
                count = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if ( count == 0 ) {
                insertStatement7.setInt(1, requestId);
                insertStatement7.setInt(2, testScriptId);
                insertStatement7.setString(3, linkType);
                long insertStart = System.currentTimeMillis();
                insertStatement7.execute();
                inserted++;
                timeInserting += System.currentTimeMillis() - insertStart;
            }
        } finally {
            if ( r != null ) {
                r.close();
            }
        }
    }
    
    /**
     * Null entries are skipped because a prepare failure in execute leaves later statement fields
     * unassigned; statements are closed in argument order.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException
    {
        // A close that throws ends the loop, and the exception reaches the catch in execute's
        // finally block, which returns false.
        for( PreparedStatement s : statements ) {
            if( s != null ) {
                s.close();
            }
        }
    }

}
