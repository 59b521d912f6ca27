/*
 * Loads H_MBR_RQRMNT_TC_ER_WI_BYCOLL with pairs of fact metric id and requirement id for
 * requirements whose test cases have execution work items with a current execution result.
 * loadSelectQuery builds one INSERT ... SELECT that execute runs on the warehouse connection,
 * keeping its row count and time. Afterwards execute refreshes statistics on H_TABLE, closes the
 * statement and logs counts and timings in nested finally blocks. H_TABLE is the single source of
 * the table name for the insert text and the statistics refresh.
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
 * Generates history records for Requirement Test Case and Execution Result Work Item Coverage By Collection Covered metric 
 * under the types Requirement, TestCase, ExecutionResult, ExecutionWorkItem.
 */
public class RequirementTCERWICoverageByCollectionCoveredHistETL extends BaseHistoryETL {
	
	/**
	 * Logged by execute; only inserted, timeInserting and totalTime receive values here, the rest
	 * remain zero.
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
	 * Read by loadSelectQuery, loadInsertQuery and getHistoryFactMetricsTableName, so the insert
	 * target and the table whose statistics are refreshed stay the same.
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
			// Done before the statement is created, so a failure here leaves s null and the close
			// is skipped.
			String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
			
			s = dataWarehouseConnection.createStatement();

			long insertStart = System.currentTimeMillis();
			s.execute(selectSQL);
			// The update count of the INSERT ... SELECT is the number of history rows written.
			inserted = s.getUpdateCount();
			// Summed, so it grows over repeated runs on one instance.
			timeInserting += System.currentTimeMillis() - insertStart;
		} 
		catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The outer finally still runs before this return, so statistics are refreshed and the
			// failure is logged.
			return succeeded;
		} 
		finally {
			
			try {
				// Runs after success or failure; its exception is logged only and does not change
				// succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if (s != null) s.close();		    
			} catch (SQLException e) {
				// A close failure marks the run failed, and the inner finally logs that result.
				succeeded = false;
				return succeeded;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// Covers everything from the start of execute to the close.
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
		
		// Subquery D needs an unbroken chain of inner joins: requirement, collection, matching
		// type name, test case link, test case, execution work item and its current execution
		// result. A break anywhere drops the requirement. Only collection, owner and type are join
		// keys. The outer WHERE then keeps only fact rows whose test case state, request type and
		// request status are all -1. DISTINCT folds the many chain rows per requirement, so a
		// requirement with two work items in one collection inserts one pair per matching metric.
		StringBuilder selectSQL = new StringBuilder()
									.append("INSERT INTO ").append(dwSchemaName).append(".").append(H_TABLE). 
									     append(" (REQ_METRIC_ID, REQUIREMENT_ID) ")
									.append(" SELECT DISTINCT F.REQ_METRIC_ID, D.REQUIREMENT_ID FROM ")
									    .append(dwSchemaName).append(".F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL F JOIN ")
									.append("(SELECT RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, T.REQUIREMENT_TYPE_ID, R.REQUIREMENT_ID FROM ")
									   .append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName)
									                           .append(".REQUICOL_REQUIREMENT_LOOKUP RC ON RC.REQUIREMENT_ID = R.REQUIREMENT_ID JOIN ")
									                           .append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME) JOIN ")
									                           .append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON RT.REQUIREMENT_ID = R.REQUIREMENT_ID JOIN ")
									                           .append(odsSchemaName).append(".TESTCASE TC ON RT.TESTCASE_ID = TC.TESTCASE_ID JOIN ")
									                           .append(odsSchemaName).append(".EXECUTION_WORKITEM ERWI ON ERWI.TESTCASE_ID = TC.TESTCASE_ID JOIN ")
									                           .append(odsSchemaName).append(".EXECUTION_RESULT ER ON ERWI.CURRENT_RESULT_ID = ER.EXECUTION_RESULT_ID ")
									 .append(" WHERE R.REQUIREMENT_ID > -1")
									 .append(" AND R.ISSOFTDELETED = 0) D ")
									 .append(" ON F.COLLECTION_ID = D.REQUIREMENT_COLLECTION_ID ")
									 .append(" AND F.OWNER_ID = D.OWNER_ID ")
									 .append(" AND F.REQUIREMENT_TYPE_ID = D.REQUIREMENT_TYPE_ID ")
									 .append(" WHERE F.TESTCASE_STATE_ID = -1 AND F.REQUEST_TYPE_ID = -1  AND F.REQUEST_STATUS_ID = -1");

		return selectSQL.toString();
	}

	// Inserts statement to load metrics into H_MBR_RQRMNT_TC_ER_WI_BYCOLL table.
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException {
		
		// Two positional parameters in the same column order as the INSERT ... SELECT.
		StringBuilder insertSQL = new StringBuilder()
				.append(" INSERT INTO ").append(dwSchemaName).append(".").append(H_TABLE)
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
	
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Shares H_TABLE so statistics are refreshed on the table that was just loaded.
		return H_TABLE;
	}
}
