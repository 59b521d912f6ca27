/*
 * Builds the test case iteration metrics fact. One query on the ODS schema takes every non-deleted
 * test case, picks its plan and iteration, and counts test cases per date, project, plan,
 * iteration, class and state. Each grouped row is copied into one reused TestCaseMetrics holder,
 * given a generated key and inserted, with the same values, into both the history fact table and
 * the current-snapshot table. The insert statements are prepared after the select runs and closed
 * in the finally block, after statistics are refreshed on both tables. Counters and timers are
 * instance fields, so they are logged at the end and are not reset between runs.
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

public class TestCaseIterMetricsFactETL implements IStarETLBuild {
	/**
	 * Inserts into F_TESTCASE_ITER_METRICS; insertRecordCSStmt below inserts the same columns into
	 * F_C_TESTCASE_ITER_METRICS.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupTestCaseStateStmt;
	private String dwSchemaName;
	/**
	 * selected counts result rows; inserted grows once per executed insert, so by two for each
	 * selected row.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	/**
	 * Timers hold elapsed milliseconds summed across calls.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;



	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, 
			Log log, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(log, getClass().getSimpleName());
		//start timer
		long starttime = System.currentTimeMillis();
		boolean success = true;
		Statement statement = null;
		ResultSet resultSet = null;
		// Kept in a field because prepareStatements and loadRecordIntoDW build table names from
		// it.
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row, so each row's values must be written before
		// transformRecord runs.
		TestCaseMetrics oTCM = new TestCaseMetrics();
		try {
			statement = dataWarehouseConnection.createStatement();
			
			long startTime = System.currentTimeMillis(); 
			// Look up ETL Date id to indicate the extraction date
			int todayDateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			// The date id lookup is counted as lookup time, not fetch time.
			timeLookingUp += (System.currentTimeMillis() - startTime);
			// The inner SELECT DISTINCT removes the duplicates the left joins create, such as a
			// test case with several execution work items in one iteration, so each test case
			// counts once per group. Plan is the test case's own plan when above -1, else the
			// lookup table's, else -1; for example TESTPLAN_ID -1 with a lookup row of 42 gives
			// 42. Iteration prefers the execution work item's iteration; a NULL there fails the >
			// -1 test and falls to the test case iteration lookup, then -1.
			StringBuilder selectStatement = new StringBuilder()
					.append("SELECT DATE_ID,PROJECT_ID, TESTPLAN_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID, count(TESTCASE_ID) as TOTAL_TESTCASES, ITERATION_ID ")
					.append(" FROM (")
					.append(" SELECT DISTINCT ").append(todayDateId).append(" AS DATE_ID,TC.TESTCASE_ID,TC.PROJECT_ID,")
					.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(TTL.TESTPLAN_ID,-1) END AS TESTPLAN_ID,")
					.append(" CASE WHEN EWI.ITERATION_ID>-1 THEN EWI.ITERATION_ID ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ")
					.append(" TC.TESTCASE_CLASS_ID, ")
					.append(" TC.TESTCASE_STATE_ID ")
					.append(" FROM ")
					.append(odsSchemaName).append(".TESTCASE TC")
					.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE_ITERATION_LOOKUP I ON I.TESTCASE_ID=TC.TESTCASE_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TTL ON TC.TESTCASE_ID=TTL.TESTCASE_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EW ON TC.TESTCASE_ID=EW.TESTCASE_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP EWI ON EWI.EXECWORKITEM_ID=EW.EXECWORKITEM_ID ")
					.append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0 ) TEMP GROUP BY DATE_ID,ITERATION_ID,TESTPLAN_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID,PROJECT_ID");


			startTime = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectStatement.toString());
			fetchTime += (System.currentTimeMillis() - startTime);

			// Prepared only after the select succeeds.
			prepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			// Each next() call is timed and counted as fetch time.
			while (true) {
				startTime = System.currentTimeMillis();
				boolean hasNext = resultSet.next();
				fetchTime += (System.currentTimeMillis() - startTime);
				if (hasNext == true) {
					//Reset fact before populating for next record
					oTCM.resetAll();
					//Fetch the fact columns and send down for processing
					oTCM.dateId = resultSet.getInt("DATE_ID");
					oTCM.projectId=resultSet.getInt("PROJECT_ID");
					oTCM.testPlanId=resultSet.getInt("TESTPLAN_ID");
					oTCM.testCaseClassId = resultSet.getInt("TESTCASE_CLASS_ID");
					oTCM.stateId=resultSet.getInt("TESTCASE_STATE_ID");
					oTCM.totalTestCases=(int)resultSet.getInt("TOTAL_TESTCASES");
					oTCM.iterationId=resultSet.getInt("ITERATION_ID");
					selected++;
					// call the method that takes the resultSet object and has
					// all the logic for inserting a record
					transformRecord(dataWarehouseConnection, oTCM, idHolder);

				} else {
					//Break the loop
					break;
				}
			}
		} catch (SQLException e) {
			// Any SQLException, from the query or an insert, ends the loop; rows inserted before
			// it are not removed here.
			log.error(e.getMessage(), e);
			success = false;
		} 
		finally
	    {
			// Statistics are refreshed even after a failure, and a failure here is logged without
			// changing success.
			try
			{
				//Update Statistics
				dwService.updateStatistics( dataWarehouseConnection, dwSchemaName, "F_TESTCASE_ITER_METRICS" );
				dwService.updateStatistics( dataWarehouseConnection, dwSchemaName, "F_C_TESTCASE_ITER_METRICS" );
			} catch (TeamRepositoryException e) {
				log.error(e.getMessage(), e);
			}

			//Now do the housekeeping
			try {
				if (resultSet != null)
				{	
					resultSet.close();
				}
				if ( statement != null )
				{
					statement.close();
				}

				closeStatements();
			} catch (SQLException e) {
				success = false;
				// The inner finally still runs first, so the record counts and times are logged
				// with success already false.
				return false;
			} finally
			{
				EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(log, ignored);
				// Covers the whole run, including the statistics refresh.
				totalTime = System.currentTimeMillis() - starttime;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(log, getClass().getSimpleName(), success);
			}
	    }
		return success;
	}

	/**
	 * insertSQL is the column list and placeholders shared by both inserts; the nine ? positions
	 * must match the bind order in insertRecord.
	 */
	private void prepareStatements(Connection conn) throws SQLException {
		//prepare the insert statements on DW that you need to use
		StringBuilder insertSQL = new StringBuilder()
				.append("TSTCASE_METRIC_ID, TOTAL_TESTCASES, DATE_ID, TESTPLAN_ID,  ")
				.append( "REC_DATETIME, TESTCASE_CLASS_ID, " )
				.append( "STATE_ID, PROJECT_ID, ITERATION_ID " )
				.append( ") VALUES (?, ?, ?, ?,?, ?,?,?,?)" );

		StringBuilder insDWSb = new StringBuilder()
				.append( "INSERT INTO " )
				.append( dwSchemaName )
				.append( ".F_TESTCASE_ITER_METRICS (" ).append( insertSQL );

		StringBuilder insDWCurSnapSb = new StringBuilder()
				.append( "INSERT INTO " )
				.append( dwSchemaName )
				.append( ".F_C_TESTCASE_ITER_METRICS (" ).append( insertSQL );				
		
		insertRecordStmt = conn.prepareStatement(insDWSb.toString() );
		insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString() );
		lookupTestCaseStateStmt=conn.prepareStatement(ETLLookups.lookupTestCaseStateIdSQL(dwSchemaName));	 		
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupTestCaseStateStmt) ;
	}

	
	private void transformRecord(Connection dwConnection, TestCaseMetrics oTCM, ETLUtil.IdHolder idHolder) throws SQLException {
		//Generate the key and load the record into DW
		loadRecordIntoDW(dwConnection,oTCM, idHolder);
	}

	
	/** 
	 * This method inserts the record into DW Table.
	 * @param dwConnection - connection to Data Warehouse Database
	 * @throws SQLException
	 */
	private void loadRecordIntoDW(Connection dwConnection,TestCaseMetrics oTCM, ETLUtil.IdHolder idHolder) throws SQLException {
		//Key to use for loading
		int key = -1;
		//Logic to generate key generator key for this table
		long startTime = System.currentTimeMillis();
		// The key is generated against the history table and idHolder is shared across rows, and
		// the same key is then used in both tables.
		key = ETLUtil.generateId(dwConnection, "TSTCASE_METRIC_ID", "F_TESTCASE_ITER_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += (System.currentTimeMillis() - startTime);
		
		oTCM.testCaseMetricId = key;
		//Bind for insert statement now including the keys...
		insertRecord(dwConnection, insertRecordStmt,oTCM);
		// The snapshot row reuses the key and values just inserted into the history table.
		insertRecord(dwConnection, insertRecordCSStmt,oTCM);
	}

	/**
	 * The statement parameter hides the field of the same name, so whichever of the two statements
	 * is passed in gets bound and executed.
	 */
	private void insertRecord(Connection dwConnection, PreparedStatement insertRecordStmt,TestCaseMetrics oTCM) throws SQLException
	{
		insertRecordStmt.setInt( 1, oTCM.testCaseMetricId);
		insertRecordStmt.setInt(2,oTCM.totalTestCases);
		insertRecordStmt.setInt( 3, oTCM.dateId );
		insertRecordStmt.setInt( 4, oTCM.testPlanId );
		insertRecordStmt.setTimestamp( 5, ETLUtil.getCurrentTime() );
		insertRecordStmt.setInt( 6, oTCM.testCaseClassId );
		insertRecordStmt.setInt( 7, oTCM.stateId);
		insertRecordStmt.setInt(8,oTCM.projectId);
		insertRecordStmt.setInt(9,oTCM.iterationId);
    
		final long startTime = System.currentTimeMillis();
		insertRecordStmt.execute();
    	// Incremented only after execute returns, so a failing insert is not counted.
    	inserted++;
    	final long duration = System.currentTimeMillis() - startTime;
    	timeInserting += duration;
	}

	/**
	 * -1 marks an id not yet set and 0 an empty count; resetAll restores these between rows.
	 */
	private class TestCaseMetrics {

		public int dateId = -1;
		public int iterationId = -1;
		public int testPlanId = -1;
		public int testCaseMetricId = -1;
		public int projectId = -1;
		public int testCaseClassId = -1;
		public int stateId = -1;
		public int totalTestCases = 0;
		
		public void resetAll() {
			dateId = -1;
			iterationId = -1;
			testPlanId = -1;
			testCaseMetricId = -1;
			projectId = -1;
			testCaseClassId = -1;
			stateId = -1;
			totalTestCases=0;
		}
		
	}
}
