/*
 * Loads H_MBR_RQRMNT_TC_ER_WI_BYCOLL with pairs of fact metric id and requirement id, matched on
 * collection, owner, requirement type, test case state and linked work item type and status. One
 * INSERT ... SELECT, built by loadSelectQuery, does all the matching in the database. execute runs
 * it, records the row count and time, then refreshes statistics on H_TABLE, closes the statement
 * and logs counts and timings in nested finally blocks. It writes to the same table as the
 * covered-only variant with the same two columns.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Generates history records for Requirement Test Case and Execution Result Work Item Coverage By Collection metric 
 * under the types Requirement, TestCase, ExecutionResult, ExecutionWorkItem.
 */
public class RequirementTCERWICoverageByCollectionHistETL extends BaseHistoryETL {
	
	/**
	 * Logged after each run; execute sets inserted, timeInserting and totalTime, and the remaining
	 * fields stay zero.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Shared by the insert text, the parameterized insert and the statistics refresh so all three
	 * name one table.
	 */
	private static final String H_TABLE = "H_MBR_RQRMNT_TC_ER_WI_BYCOLL"; 
	
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		Statement s = null;
		
		try {
			// Built before the statement, so a failure here leaves s null and skips the close.
			String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
			
			s = dataWarehouseConnection.createStatement();

			long insertStart = System.currentTimeMillis();
			s.execute(selectSQL);
			// For this INSERT ... SELECT the update count is the number of rows added.
			inserted = s.getUpdateCount();
			// Accumulates across runs on the same object.
			timeInserting += System.currentTimeMillis() - insertStart;
		} 
		catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The outer finally runs before this false is returned, so statistics and logging
			// still happen.
			return succeeded;
		} 
		finally {
			
			try {
				// Runs on both success and failure; a TeamRepositoryException is only logged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if (s != null) s.close();		    
			} catch (SQLException e) {
				// A failed close makes the run a failure, which the inner finally then logs.
				succeeded = false;
				return succeeded;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// Includes query building, execution, the statistics refresh and the close.
				totalTime = System.currentTimeMillis() - startTime; // end the clock

				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,  totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
				
		}
		return succeeded;
	}
	
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		
		// Inner joins require a requirement to have a collection, a known type, a linked test case
		// with a TESTCASE_STATE row, and an execution work item with a current result. The request
		// lookup, request, type and status are LEFT JOINs, and COALESCE turns their missing ids
		// into -1. So a result with no linked work item gives type -1 and status -1 and matches
		// fact rows stored with those values. A result linked to two requests with different
		// statuses gives two D rows, so the requirement can pair with two metrics; DISTINCT
		// removes exact repeats.
		StringBuilder selectSQL = new StringBuilder()
									.append("INSERT INTO ").append(dwSchemaName).append(".").append(H_TABLE). 
									     append(" (REQ_METRIC_ID, REQUIREMENT_ID) ")
									.append(" SELECT DISTINCT F.REQ_METRIC_ID, D.REQUIREMENT_ID FROM ")
									    .append(dwSchemaName).append(".F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL F JOIN ")
									.append(" (SELECT RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, T.REQUIREMENT_TYPE_ID, ")
									     .append(" TS.TESTCASE_STATE_ID ")
									  .append(",COALESCE(WIT.REQUEST_TYPE_ID , -1) AS REQUEST_TYPE_ID ")
									  .append(",COALESCE(S.REQUEST_STATUS_ID, -1) AS REQUEST_STATUS_ID ")
									  .append(",R.REQUIREMENT_ID FROM ")
									       .append(odsSchemaName).append(".REQUIREMENT R JOIN ")
									       .append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON RC.REQUIREMENT_ID = R.REQUIREMENT_ID JOIN ")
									       .append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME) JOIN ")
									       .append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON RT.REQUIREMENT_ID = R.REQUIREMENT_ID JOIN ")
									       .append(odsSchemaName).append(".TESTCASE TC ON RT.TESTCASE_ID = TC.TESTCASE_ID JOIN ")
									       .append(odsSchemaName).append(".TESTCASE_STATE TS ON TC.TESTCASE_STATE_ID = TS.TESTCASE_STATE_ID JOIN ")
								           .append(odsSchemaName).append(".EXECUTION_WORKITEM ERWI ON ERWI.TESTCASE_ID = TC.TESTCASE_ID JOIN ")
									       .append(odsSchemaName).append(".EXECUTION_RESULT ER ON ERWI.CURRENT_RESULT_ID = ER.EXECUTION_RESULT_ID ")
									       .append("LEFT JOIN ")
									       .append(odsSchemaName).append(".EXECRES_REQUEST_LOOKUP EQ ON EQ.EXECUTION_RESULT_ID = ER.EXECUTION_RESULT_ID ")
									       .append("LEFT JOIN ")
									       .append(odsSchemaName).append(".REQUEST WI ON EQ.REQUEST_ID = WI.REQUEST_ID ")
									       .append("LEFT JOIN ")
									       .append(odsSchemaName).append(".REQUEST_TYPE WIT ON WIT.REQUEST_TYPE_ID = WI.REQUEST_TYPE_ID ")
									       .append("LEFT JOIN ")
									       .append(odsSchemaName).append(".REQUEST_STATUS S ON WI.REQUEST_STATUS_ID = S.REQUEST_STATUS_ID ")
									.append(" WHERE R.REQUIREMENT_ID > -1")
									.append(" AND R.ISSOFTDELETED = 0 ) D ")
								 	.append(" ON F.COLLECTION_ID = D.REQUIREMENT_COLLECTION_ID ")
								 	.append(" AND F.OWNER_ID = D.OWNER_ID ")
								 	.append(" AND F.REQUIREMENT_TYPE_ID = D.REQUIREMENT_TYPE_ID ")
								 	.append(" AND F.TESTCASE_STATE_ID = D.TESTCASE_STATE_ID ")
								 	.append(" AND F.REQUEST_TYPE_ID = D.REQUEST_TYPE_ID ")
								 	.append(" AND F.REQUEST_STATUS_ID = D.REQUEST_STATUS_ID");

		return selectSQL.toString();
	}

	// Inserts statement to load metrics into H_MBR_RQRMNT_TC_ER_WI_BYCOLL table.
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException {
		
		// Two positional parameters, in the same column order as the INSERT ... SELECT.
		StringBuilder insertSQL = new StringBuilder()
				.append(" INSERT INTO ").append(dwSchemaName).append(".").append(H_TABLE)
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
	
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Returns H_TABLE, which execute pairs with dwSchemaName for the statistics refresh.
		return H_TABLE;
	}
}
