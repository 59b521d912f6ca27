/*
 * Counts distinct, non-soft-deleted test cases per requirement, test plan, project, test case
 * class and state, and writes each count into a metrics fact table and a current-snapshot fact
 * table. execute runs one grouping query and prepares the insert statements. It then walks the
 * result rows, passing each through transformRecord to loadRecordIntoDW, which draws a new metric
 * id and calls insertRecord once per table. Row counters and timings live on the instance, grow
 * across all rows, and are logged when execute finishes. prepareStatements must run before any row
 * is loaded, and closeStatements releases the statements afterwards.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class TestCaseProjectRequirementMetricsFactETL implements IStarETLBuild
{
  /**
   * Set by prepareStatements and released by closeStatements; they are null until the query has
   * run.
   */
  private PreparedStatement                              insertRecordStmt, insertRecordCSStmt, lookupTestCaseStateStmt;
  private String                                         dwSchemaName;
  /**
   * None of these are reset inside execute, so they keep adding up across calls on the same
   * instance.
   */
  private long                                           selected, updated, inserted, ignored, timeInserting,
    timeUpdating, timeLookingUp, fetchTime, totalTime;
  /**
   * One instance is reused for every result row; -1 marks an id that has not been filled in.
   */
  private class TestCaseMetrics
  {
    public int dateId           = -1;
    public int requirementId    = -1;
    public int testPlanId       = -1;
    public int testCaseMetricId = -1;
    public int projectId        = -1;
    public int testCaseClassId  = -1;
    public int stateId          = -1;
    public int totalTestCases   = 0;

    public void resetAll()
    {
      dateId = testCaseMetricId = requirementId = testPlanId = projectId = testCaseClassId = stateId = totalTestCases = -1;
      // The chained assignment above also set the count to -1, so this puts it back to its default
      // of 0.
      totalTestCases = 0;
    }
  }

  @Override
  public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
    String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
  {
    ETLUtil.IdHolder idHolder;
    EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
    long startTime = System.currentTimeMillis();
    boolean succeeded = true;
    ResultSet rs = null;
    Statement stmt = null;
    this.dwSchemaName = dwSchemaName;
    TestCaseMetrics testCaseMetrics = new TestCaseMetrics();
    try
    {
      stmt = dataWarehouseConnection.createStatement();

      // looking up the date id
      long tempTimeTaken = System.currentTimeMillis();
      // Taken once per run and written into the query as a literal, so every row of this run gets
      // the same DATE_ID.
      int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
      timeLookingUp += (System.currentTimeMillis() - tempTimeTaken);
      
      // query test cases 
      StringBuilder query = new StringBuilder();
      // The inner DISTINCT makes each requirement/test case/plan combination count once even when
      // the lookup joins repeat it. A test case uses its own plan when that is above -1; otherwise
      // it uses a plan from the plan lookup, or -1 if it has none. The WHERE on TC drops
      // requirements with no linked test case, because the null columns fail the test. Example:
      // requirement 7 is linked to test cases 10 and 11, both in plan 3 with the same project,
      // class and state, giving one row with TOTAL_TESTCASES 2.
      query.append(
          "SELECT DATE_ID,PROJECT_ID, TESTPLAN_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID, count(TESTCASE_ID) as TOTAL_TESTCASES, REQUIREMENT_ID ")
          .append(" FROM (").append(" SELECT DISTINCT ").append(dateId).append(" AS DATE_ID,R.REQUIREMENT_ID,TC.TESTCASE_ID,")
          .append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(TTL.TESTPLAN_ID,-1) END AS TESTPLAN_ID,")
          .append(" COALESCE(TC.PROJECT_ID,-1) AS PROJECT_ID,")
          .append(" TC.TESTCASE_CLASS_ID,").append(" TC.TESTCASE_STATE_ID").append(" FROM ").append(odsSchemaName)
          .append(".REQUIREMENT R ").append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP T")
          .append(" ON T.REQUIREMENT_ID=R.REQUIREMENT_ID LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON TC.TESTCASE_ID=T.TESTCASE_ID ")
          .append("LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TTL ON TC.TESTCASE_ID=TTL.TESTCASE_ID")
          .append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0) TEMP ").append("GROUP BY DATE_ID,REQUIREMENT_ID, TESTPLAN_ID,PROJECT_ID,TESTCASE_CLASS_ID, TESTCASE_STATE_ID");

      tempTimeTaken = System.currentTimeMillis();
      rs = stmt.executeQuery(query.toString());
      fetchTime += (System.currentTimeMillis() - tempTimeTaken);
      // Must come before the loop, since insertRecord uses these statements for every row.
      prepareStatements(dataWarehouseConnection);
      idHolder = new ETLUtil.IdHolder();
      while (true)
      {
        tempTimeTaken = System.currentTimeMillis();
        // rs.next is timed on its own so that row fetching counts toward fetchTime and not toward
        // insert time.
        boolean notDone = rs.next();
        fetchTime += (System.currentTimeMillis() - tempTimeTaken);
        if (!notDone) break;
        // Clears the previous row's values before the columns are copied in.
        testCaseMetrics.resetAll();
        testCaseMetrics.dateId = rs.getInt("DATE_ID");
        testCaseMetrics.projectId = rs.getInt("PROJECT_ID");
        testCaseMetrics.testPlanId = rs.getInt("TESTPLAN_ID");
        testCaseMetrics.testCaseClassId = rs.getInt("TESTCASE_CLASS_ID");
        testCaseMetrics.stateId = rs.getInt("TESTCASE_STATE_ID");
        testCaseMetrics.totalTestCases = rs.getInt("TOTAL_TESTCASES");
        testCaseMetrics.requirementId = rs.getInt("REQUIREMENT_ID");
        selected++;
        transformRecord(dataWarehouseConnection, testCaseMetrics, idHolder);
      }
    }
    catch (SQLException e)
    {
      logger.error(e.getMessage(), e);
      succeeded = false;
    }
    finally
    {
      try
      {
        // Statistics for both fact tables are refreshed even when the load failed. An error here
        // is only logged and does not change the result.
        dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_TESTCASE_REQUI_METRICS");
        dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_TESTCASE_REQUI_METRICS");
      }
      catch (TeamRepositoryException e)
      {
        logger.error(e.getMessage(), e);
      }
      try
      {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
        closeStatements();
      }
      catch (SQLException e)
      {
        succeeded = false;
        return false;
      }
      finally
      {
        EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
        EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
        totalTime = System.currentTimeMillis() - startTime;
        EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
        EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
      }
    }

    return succeeded;
  }

  private void prepareStatements(Connection conn) throws SQLException
  {
    StringBuilder insertSQL = new StringBuilder();
    // Shared column list for both tables. The order of its nine placeholders must match the
    // parameter indexes set in insertRecord.
    insertSQL.append("TSTCASE_METRIC_ID, TOTAL_TESTCASES, DATE_ID, TESTPLAN_ID,  ").append("REC_DATETIME, TESTCASE_CLASS_ID, ")
    .append("STATE_ID, PROJECT_ID, REQUIREMENT_ID ").append(") VALUES (?, ?, ?, ?,?, ?,?,?,?)");
    // insert into DW
    StringBuilder insDWSb = new StringBuilder();
    insDWSb.append("INSERT INTO ").append(dwSchemaName).append(".F_TESTCASE_REQUI_METRICS (").append(insertSQL);
    // insert into DW current snapshot
    StringBuilder insDWCurSnapSb = new StringBuilder();
    insDWCurSnapSb.append("INSERT INTO ").append(dwSchemaName).append(".F_C_TESTCASE_REQUI_METRICS (").append(insertSQL);

    insertRecordStmt = conn.prepareStatement(insDWSb.toString());
    insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());
    lookupTestCaseStateStmt = conn.prepareStatement(ETLLookups.lookupTestCaseStateIdSQL(dwSchemaName));
  }

  private void closeStatements() throws SQLException
  {
    ETLUtil.closeStatement(insertRecordStmt);
    ETLUtil.closeStatement(insertRecordCSStmt);
    ETLUtil.closeStatement(lookupTestCaseStateStmt);
   
  }

  private void transformRecord(Connection dw, TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder idHolder) throws SQLException
  {
    loadRecordIntoDW(dw, testCaseMetrics, idHolder);
  }

  private void loadRecordIntoDW(Connection dw, TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder idHolder) throws SQLException
  {
    int testCaseMetricId = -1;
    long tempTimeTaken = System.currentTimeMillis();
    // The id is generated against the history table and reused for the snapshot row, so both rows
    // of a record carry the same TSTCASE_METRIC_ID.
    testCaseMetricId = ETLUtil.generateId(dw, "TSTCASE_METRIC_ID", "F_TESTCASE_REQUI_METRICS", dwSchemaName, 0, idHolder);
    timeLookingUp += (System.currentTimeMillis() - tempTimeTaken);
    testCaseMetrics.testCaseMetricId = testCaseMetricId;
    // The history table gets the row first, then the current-snapshot table gets an identical row.
    insertRecord(dw, insertRecordStmt, testCaseMetrics);
    insertRecord(dw, insertRecordCSStmt, testCaseMetrics);
  }

  private void insertRecord(Connection dw, PreparedStatement statement, TestCaseMetrics testCaseMetrics) throws SQLException
  {
    statement.setInt(1, testCaseMetrics.testCaseMetricId);
    statement.setInt(2, testCaseMetrics.totalTestCases);
    statement.setInt(3, testCaseMetrics.dateId);
    statement.setInt(4, testCaseMetrics.testPlanId);
    // The time is read again on each insert, so the two rows of one record may get slightly
    // different REC_DATETIME values.
    statement.setTimestamp(5, ETLUtil.getCurrentTime());
    statement.setInt(6, testCaseMetrics.testCaseClassId);
    statement.setInt(7, testCaseMetrics.stateId);
    statement.setInt(8, testCaseMetrics.projectId);
    statement.setInt(9, testCaseMetrics.requirementId);

    long tempTimeTaken = System.currentTimeMillis();
    statement.execute();
    // Counts each table insert, so one result row adds 2 to inserted while selected grows by 1.
    inserted++;
    timeInserting += (System.currentTimeMillis() - tempTimeTaken);
  }

}
