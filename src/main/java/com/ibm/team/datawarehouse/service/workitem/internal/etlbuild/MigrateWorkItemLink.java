/*
 * Rebuilds, for one resource group, the lookup tables in the operational data store schema that
 * link work item requests to test cases, execution results, execution work items, requirements,
 * test plans and test scripts. execute first deletes that group's rows from six lookup tables. It
 * then reads every row of the data mart's Link table over the second connection and resolves each
 * end to a request id or an artifact id through WorkItemDimension. Each pair it can resolve goes
 * to one of six processRecord methods, which insert a row only when a count query finds no
 * identical one. Prepared statements and counters are instance fields that execute creates and the
 * helpers share.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Keeps the state of one run in fields. The counters and times are never reset, so calling execute
 * again on the same instance adds to the totals of earlier runs.
 */
public class MigrateWorkItemLink {
   /**
    * Source link type names as they appear in the name column of the Link table. The loop in
    * execute matches these keys against each row's name.
    */
   private static final String WORKITEM_LINKTYPE_AFFECTS_EXECUTION_RESULT       = "com.ibm.team.workitem.linktype.affectsExecutionResult";
   private static final String WORKITEM_LINKTYPE_BLOCKS_TEST_EXECUTION_RECORD   = "com.ibm.team.workitem.linktype.blocksTestExecutionRecord";
   private static final String WORKITEM_LINKTYPE_TESTED_BY_TEST_CASE            = "com.ibm.team.workitem.linktype.testedByTestCase";
   private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_CASE           = "com.ibm.team.workitem.linktype.qm.relatedTestCase";
   private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_PLAN           = "com.ibm.team.workitem.linktype.qm.relatedTestPlan";
   private static final String WORKITEM_LINKTYPE_QM_RELATED_TEST_SCRIPT         = "com.ibm.team.workitem.linktype.qm.relatedTestScript";
   private static final String WORKITEM_LINKTYPE_IMPLEMENTS_REQUIREMENT          = "com.ibm.team.workitem.linktype.implementsRequirement";
   private static final String WORKITEM_LINKTYPE_RM_TRACKS_REQUIREMENT           = "com.ibm.team.workitem.linktype.rm.tracksRequirement";
   private static final String WORKITEM_LINKTYPE_RM_RELATED_REQUIREMENT          = "com.ibm.team.workitem.linktype.rm.relatedRequirement"; 
  
   /**
    * Link type names written into the LINK_TYPE column of the lookup tables. They are the values
    * of linkTypeMap.
    */
   private static final String CLM_AFFECTS_TEST_RESULT                   = "com.ibm.clm.affectsTestResult";
   private static final String CLM_BLOCKS_TEST_EXECUTION                 = "com.ibm.clm.blocksTestExecution";
   private static final String CLM_TESTS_DEVELOPMENT_ITEM                = "com.ibm.clm.testsDevelopmentItem";
   private static final String CLM_RELATED_TEST_CASE                     = "com.ibm.clm.relatedTestCase";
   private static final String CLM_RELATED_TEST_PLAN                     = "com.ibm.clm.relatedTestPlan";
   private static final String CLM_RELATED_TEST_SCRIPT                   = "com.ibm.clm.relatedTestScript";
   private static final String CLM_IMPLEMENTS_REQUIREMENT                = "com.ibm.clm.implementsRequirement";
   private static final String CLM_TRACKS_REQUIREMENT                    = "com.ibm.clm.tracksRequirement";
   private static final String CLM_AFFECTS_REQUIREMENT                   = "com.ibm.clm.affectsRequirement";

   /**
    * selected counts every Link row fetched, inserted counts rows actually written, and ignored
    * counts rows that end in no processRecord call. The loop itself never changes updated.
    */
   private long selected;
   private long updated;
   private long inserted;
   private long ignored;
   /**
    * Elapsed wall-clock times in milliseconds, summed over the run and logged at the end of
    * execute.
    */
   private long timeUpdating;
   private long timeInserting;
   private long timeLookingUp;
   private long fetchTime;
   private long totalTime;
   
   /**
    * Statements 1 to 6 clear, in order, the execution work item, execution result, test case, test
    * plan, test script and requirement lookup tables. This numbering differs from the numbering of
    * the count and insert pairs below.
    */
   private PreparedStatement deleteStatement1;
   private PreparedStatement deleteStatement2;
   private PreparedStatement deleteStatement3;
   private PreparedStatement deleteStatement4;
   private PreparedStatement deleteStatement5;
   private PreparedStatement deleteStatement6;
   
   /**
    * Each count and insert pair shares a suffix: 2 is test case, 3 execution result, 4 execution
    * work item, 5 requirement, 6 test plan, 7 test script. Each pair is used only by the
    * processRecord method with the same number.
    */
   private PreparedStatement insertStatement2;
   private PreparedStatement countStatement2;
   private PreparedStatement insertStatement3;
   private PreparedStatement countStatement3;
   private PreparedStatement insertStatement4;
   private PreparedStatement countStatement4;
   private PreparedStatement insertStatement5;
   private PreparedStatement countStatement5;
   private PreparedStatement insertStatement6;
   private PreparedStatement countStatement6;
   private PreparedStatement insertStatement7;
   private PreparedStatement countStatement7;

   
   /**
    * Translates a source link name into the stored link type. The requirement-related name maps to
    * the affects-requirement value, not to a related-requirement one. For a name with no entry,
    * get returns null, and that row then skips the artifact lookups.
    */
   private static final Map<String,String> linkTypeMap = new HashMap<String,String>();
   static{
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
   
   public MigrateWorkItemLink() {
   }
   
   /**
    * Returns false if either connection is null or if any step inside the try fails, and true
    * otherwise. odsSchema names the tables read and written through dataWarehouseConnection, and
    * dataMartSchema names the schema of the Link table read through rds. calmSchema and dwSchema
    * are not used here.
    */
   public boolean execute(Connection dataWarehouseConnection, Connection rds, String odsSchema, String calmSchema, String dwSchema, 
                          String dataMartSchema, String resourceGroupId, Log logger, String dbVendor, IInternalDataWarehouseService dwService){
      
      EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
      long startTime = System.currentTimeMillis();
      boolean succeeded = true;
      // This early return skips the finished-build log and the statistics update, which only the
      // finally block below performs.
      if(dataWarehouseConnection == null || rds == null ){
         succeeded = false;
         return false;
      }
      // The vendor check runs outside the try block, so a null dbVendor throws instead of
      // returning false. The match ignores case, so "oracle" also counts.
      boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
      Statement s = null;
      XdcResultSet r = null;
      
      // Every exception thrown inside this block is caught below, logged, and turned into a false
      // result. The finally block still runs.
      try {
         // prepare the delete, insert and count statements in connect database
         // delete statements
         deleteStatement1 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".EXECWORKITEM_REQUEST_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".EXECWORKITEM_REQUEST_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));
         // Each delete finds the lookup rows whose REQUEST_ID belongs to a REQUEST row with the
         // given SOURCE_ID. Rows of other resource groups are kept.
         deleteStatement2 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".EXECRES_REQUEST_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".EXECRES_REQUEST_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));
         deleteStatement3 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".REQUEST_TESTCASE_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".REQUEST_TESTCASE_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));
         deleteStatement4 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".REQUEST_TESTPLAN_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".REQUEST_TESTPLAN_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));
         deleteStatement5 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".REQUEST_TESTSCRIPT_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".REQUEST_TESTSCRIPT_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));
         deleteStatement6 = dataWarehouseConnection.prepareStatement(String.format("DELETE FROM \"%s\".REQUIREMENT_REQUEST_LOOKUP WHERE REQUEST_ID IN" +
                 " (SELECT L.REQUEST_ID FROM \"%s\".REQUEST R, \"%s\".REQUIREMENT_REQUEST_LOOKUP L WHERE R.REQUEST_ID=L.REQUEST_ID AND R.SOURCE_ID=?)", 
                 odsSchema, odsSchema, odsSchema));

         // The inner finally closes all six deletes even if one of them throws. The exception then
         // reaches the outer catch, before any count or insert statement is prepared.
         try{
             // Every link type of this group is removed, so the loop below repopulates the tables
             // from the full Link table rather than adding to old rows.
             deleteStatement1.setString(1, resourceGroupId);                    
             deleteStatement1.execute();
             deleteStatement2.setString(1, resourceGroupId);                    
             deleteStatement2.execute();
             deleteStatement3.setString(1, resourceGroupId);                    
             deleteStatement3.execute();
             deleteStatement4.setString(1, resourceGroupId);                    
             deleteStatement4.execute();
             deleteStatement5.setString(1, resourceGroupId);                    
             deleteStatement5.execute();
             deleteStatement6.setString(1, resourceGroupId);                    
             deleteStatement6.execute();
         }finally{
             closeStatements(deleteStatement1, deleteStatement2, deleteStatement3, deleteStatement4, deleteStatement5, deleteStatement6);
         }

         // count statements
         countStatement2 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTCASE_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTCASE_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement2 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"REQUEST_TESTCASE_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"TESTCASE_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");

         // count statements
         countStatement3 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"EXECRES_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECUTION_RESULT_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement3 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"EXECRES_REQUEST_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"EXECUTION_RESULT_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");
         // The count query checks for an exact (request, artifact, link type) triple. Each
         // processRecord method depends on it to avoid inserting duplicate rows.
         countStatement4 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECWORKITEM_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement4 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"EXECWORKITEM_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");
         countStatement5 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"REQUIREMENT_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement5 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"REQUIREMENT_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");
         
         countStatement6 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTPLAN_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTPLAN_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement6 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"REQUEST_TESTPLAN_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"TESTPLAN_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");

         countStatement7 = dataWarehouseConnection.prepareStatement(
               String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTSCRIPT_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTSCRIPT_ID\" = ? AND \"LINK_TYPE\" = ?", odsSchema));
         // insert statements
         insertStatement7 =  dataWarehouseConnection.prepareStatement(
               String.format("INSERT INTO \"%s\".\"REQUEST_TESTSCRIPT_LOOKUP\" (", odsSchema) +
               "\"REQUEST_ID\", "+
               "\"TESTSCRIPT_ID\", "+
               "\"LINK_TYPE\"" +
               ") VALUES (?, ?, ?)");

         // The result set is wrapped in XdcResultSet because the loop reads item ids through its
         // getItemId methods.
         s = rds.createStatement();
         long startFetch = System.currentTimeMillis();
         r = new XdcResultSet(s.executeQuery(
                 String.format("SELECT name, sourceItemId, targetUniqueId, sourceUniqueId, targetItemId, DATASOURCE_ID FROM %s.Link", dataMartSchema)));
         // fetchTime covers both the initial query and every later call to next.
         fetchTime += (System.currentTimeMillis() - startFetch);
         
         // Each call to next is timed on its own, so fetchTime counts only reads of the Link table
         // and excludes lookups and inserts.
         while (true) {
            startFetch = System.currentTimeMillis();
            boolean notDone = r.next();
            fetchTime += (System.currentTimeMillis() - startFetch);
            if (!notDone) {
               break;
            }
            // Every fetched row is counted here, before any filter, so selected equals the number
            // of Link rows read.
            selected++;
            
            String name = r.getString(1);
            // A row without a name cannot be classified and is ignored. A name that is present but
            // missing from linkTypeMap continues with linkType null.
            if (name == null) {
               ignored++;
               continue;
            }
            String linkType = linkTypeMap.get(name);
            
            // On Oracle the item id is read with the extra arguments shown. Other vendors use the
            // one-argument form.
            String sourceItemId = (oracle) ? r.getItemId(2, 40, ' ') : r.getItemId(2);
            String targetUniqueId = r.getString(3);
            String sourceUniqueId = r.getString(4);
            String targetItemId = (oracle) ? r.getItemId(5, 40, ' ') : r.getItemId(5);
            // -1 marks "not found" for every id in this loop. It matches the value that the
            // WorkItemDimension lookups are compared against.
            int requestId = -1;
            int sourceRequestId = -1;
            // The unique id is tried first. The item id is used only when the unique id is empty
            // or gives no request.
            if(sourceUniqueId != null && sourceUniqueId.length()>0){
               sourceRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
            }
            if (sourceRequestId == -1 && sourceItemId != null && sourceItemId.length()>0) {
               sourceRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, sourceItemId);
            }
            // A request found at the source end becomes requestId. If the target end also resolves
            // below, the target's id replaces it.
            if(sourceRequestId != -1){
               requestId = sourceRequestId;
            }
            int targetRequestId = -1;
            if(targetUniqueId != null && targetUniqueId.length()>0){
               targetRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
            }
            if(targetRequestId == -1 && targetItemId != null && targetItemId.length()>0){
               targetRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, targetItemId);
            }
            // For example, a source resolving to 5 and a target resolving to 9 give requestId 9.
            // That row is still ignored further down, because both ends are work items.
            if(targetRequestId != -1){
               requestId = targetRequestId;
            }

            // Neither end is a known work item request, so the link has nothing to attach to.
            if (requestId == -1) {
               ignored++;
               continue;
            }
            int testCaseId = -1;
            int executionResultId = -1;
            int executionWorkItemId = -1;
            int requirementId = -1;
            int testPlanId = -1;
            int testScriptId = -1;
            // At this point exactly one end is a request. The artifact lookups run only if the
            // link name is mapped. With linkType null every artifact id stays -1, so the row
            // reaches the final ignored count.
            if(linkType != null && (sourceRequestId == -1 || targetRequestId == -1)){
               // Both unique ids are tried because it is not known which end is the artifact. One
               // of them belongs to the work item itself and is looked up as a test case as well.
               testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
               if(testCaseId == -1){
                  testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
               }
               // Categories are tried in a fixed order: test case, execution result, execution
               // work item, requirement, test plan, test script. The first category that finds an
               // id stops the rest, so at most one artifact id is set per row.
               if(testCaseId == -1){
                  executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                  if(executionResultId == -1){
                     executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                  }
               }
               if(testCaseId == -1 && executionResultId == -1){
                  executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                  if(executionWorkItemId == -1){
                     executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                  }
               }
               if(testCaseId == -1 && executionResultId ==-1 && executionWorkItemId == -1){
                  requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId); 
                  if(requirementId == -1){
                     requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                  }
               }
               
               if(testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1 && requirementId == -1){
                  testPlanId = WorkItemDimension.lookupTestPlanIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                  if(testPlanId == -1){
                     testPlanId = WorkItemDimension.lookupTestPlanIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                  }
               }
               
               if(testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1 && requirementId == -1 && testPlanId == -1){
                  testScriptId = WorkItemDimension.lookupTestScriptIdEID(dataWarehouseConnection, odsSchema, sourceUniqueId);
                  if(testScriptId == -1){
                     testScriptId = WorkItemDimension.lookupTestScriptIdEID(dataWarehouseConnection, odsSchema, targetUniqueId);
                  }
               }
               
            }

            
            // This test comes after the artifact lookups, but the cascade never runs when both
            // ends resolved, so no lookup work is wasted on such rows.
            if(sourceRequestId != -1 && targetRequestId != -1){
               // if source and target are both work items, we will not get relationship
               ignored ++;
               continue;
            }
            
            // Both the artifact kind and the link name must agree. For example, testedByTestCase
            // with request 17 and test case 42 calls processRecord2(17, 42,
            // "com.ibm.clm.testsDevelopmentItem"). A test case id found under an execution-result
            // name falls through to ignored.
            if(requestId != -1 && testCaseId != -1 && 
                  (name.equals(WORKITEM_LINKTYPE_TESTED_BY_TEST_CASE) || name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_CASE))){
               processRecord2(requestId, testCaseId, linkType);
               continue;
            }
            
            if(requestId != -1 && executionResultId != -1 && 
                  name.equals(WORKITEM_LINKTYPE_AFFECTS_EXECUTION_RESULT)){
               processRecord3(requestId, executionResultId, linkType);
               continue;
            }
            
            if(requestId != -1 && executionWorkItemId != -1 && 
                  name.equals(WORKITEM_LINKTYPE_BLOCKS_TEST_EXECUTION_RECORD)){
               processRecord4(requestId, executionWorkItemId, linkType);
               continue;
            }
            
            if(requestId != -1 && requirementId != -1 && 
                  (name.equals(WORKITEM_LINKTYPE_IMPLEMENTS_REQUIREMENT) || name.equals(WORKITEM_LINKTYPE_RM_RELATED_REQUIREMENT)
                        || name.equals(WORKITEM_LINKTYPE_RM_TRACKS_REQUIREMENT))){
               processRecord5(requestId, requirementId, linkType);            
               continue;
            }
            
            if(requestId != -1 && testPlanId != -1 && 
                  name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_PLAN)){
               processRecord6(requestId, testPlanId, linkType);            
               continue;
            }
            
            if(requestId != -1 && testScriptId != -1 && 
                  name.equals(WORKITEM_LINKTYPE_QM_RELATED_TEST_SCRIPT)){
               processRecord7(requestId, testScriptId, linkType);            
               continue;
            }
            
            // This is reached when the artifact found does not fit the link name, or when no
            // artifact was found at all.
            ignored++;
            
         }

      } catch (Exception e) {
         // The early return still runs the finally block, so statistics, closing and logging
         // happen after a failure too.
         logger.error(e.getMessage(), e);
         succeeded = false;
         return false;
      } finally {
         try {
            // Statistics are refreshed on every path that got past the null check, success or
            // failure. A TeamRepositoryException here is only logged and does not change the
            // result.
            dwService.updateStatistics(dataWarehouseConnection, odsSchema, "REQUEST_RELATIONAL_LINK"); //$NON-NLS-1$
         } catch (TeamRepositoryException e) {
            logger.error(e.getMessage(), e);
         }
         // The result set is closed before its Statement, and both are closed before the twelve
         // count and insert statements.
         try {
            if(r != null){
               r.close();
            }
            if(s != null){
               s.close();
            }
            // Statements that were never prepared because of an earlier failure are still null,
            // and closeStatements skips them.
            closeStatements(insertStatement2, countStatement2, 
                            insertStatement3, countStatement3,
                            insertStatement4, countStatement4,
                            insertStatement5, countStatement5,
                            insertStatement6, countStatement6,
                            insertStatement7, countStatement7);

         } catch (Exception e) {
            // Returning from finally makes execute report false even after a successful load, and
            // the summary logs below are skipped.
            return false;
         }
         // The counters are logged even when the run failed part way, so they show how far it got.
         EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
         EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
         totalTime = System.currentTimeMillis() - startTime;
         EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
         EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
      }
      // Reached only when the try block completed and every close succeeded.
      return true;
   }

   /**
    * Binds the triple to the test case count query, times the lookup, and inserts only when the
    * count is exactly 0. If the query returns no row, count stays -1 and nothing is inserted. An
    * insert failure propagates to execute, which then returns false.
    */
   private void processRecord2(int requestId, int testCaseId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement2.setInt(1, requestId);
         countStatement2.setInt(2, testCaseId);
         countStatement2.setString(3, linkType);
         r = countStatement2.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement2.setInt(1, requestId);                       
            insertStatement2.setInt(2, testCaseId);
            insertStatement2.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement2.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         // The statement is reused for every row, so only this call's result set is closed here,
         // not the statement itself.
         if (r != null) {
            r.close();
         }
      }
   }
   
   /**
    * Same check-then-insert as processRecord2, against the execution result lookup table through
    * pair 3.
    */
   private void processRecord3(int requestId, int executionResultId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement3.setInt(1, requestId);
         countStatement3.setInt(2, executionResultId);
         countStatement3.setString(3, linkType);
         r = countStatement3.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement3.setInt(1, requestId);                       
            insertStatement3.setInt(2, executionResultId);
            insertStatement3.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement3.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         if (r != null) {
            r.close();
         }
      }
   }

   /**
    * Same check-then-insert, against the execution work item lookup table through pair 4.
    */
   private void processRecord4(int requestId, int executionWorkItemId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement4.setInt(1, requestId);
         countStatement4.setInt(2, executionWorkItemId);
         countStatement4.setString(3, linkType);
         r = countStatement4.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement4.setInt(1, requestId);                       
            insertStatement4.setInt(2, executionWorkItemId);
            insertStatement4.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement4.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         if (r != null) {
            r.close();
         }
      }
   }

   /**
    * Same check-then-insert, against the requirement lookup table through pair 5. It is shared by
    * all three requirement link names, each stored with its own mapped type.
    */
   private void processRecord5(int requestId, int requirementId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement5.setInt(1, requestId);
         countStatement5.setInt(2, requirementId);
         countStatement5.setString(3, linkType);
         r = countStatement5.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement5.setInt(1, requestId);                       
            insertStatement5.setInt(2, requirementId);
            insertStatement5.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement5.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         if (r != null) {
            r.close();
         }
      }
   }
   
   /**
    * Same check-then-insert, against the test plan lookup table through pair 6.
    */
   private void processRecord6(int requestId, int testPlanId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement6.setInt(1, requestId);
         countStatement6.setInt(2, testPlanId);
         countStatement6.setString(3, linkType);
         r = countStatement6.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement6.setInt(1, requestId);                       
            insertStatement6.setInt(2, testPlanId);
            insertStatement6.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement6.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         if (r != null) {
            r.close();
         }
      }
   }

   /**
    * Same check-then-insert, against the test script lookup table through pair 7.
    */
   private void processRecord7(int requestId, int testScriptId, String linkType) throws SQLException{
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      try {
         countStatement7.setInt(1, requestId);
         countStatement7.setInt(2, testScriptId);
         countStatement7.setString(3, linkType);
         r = countStatement7.executeQuery();
         long count = -1;
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

         if (count == 0) {
            insertStatement7.setInt(1, requestId);                       
            insertStatement7.setInt(2, testScriptId);
            insertStatement7.setString(3, linkType);
            long insertStart = System.currentTimeMillis();
            insertStatement7.execute();
            inserted++;
            timeInserting += (System.currentTimeMillis() - insertStart);
         }
      } finally {
         if (r != null) {
            r.close();
         }
      }
   }

   /**
    * Null entries are skipped. An exception from one close propagates at once, so the statements
    * after it in the argument list are not reached.
    */
   private void closeStatements(PreparedStatement ... statements) throws SQLException {
      for(PreparedStatement s: statements){
         if(s != null){
            s.close();
         }
      }
   }

}
