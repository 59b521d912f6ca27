/*
 * Fills H_MEMBER_RQRMNT_TC_BYCOLL with (metric id, requirement id) pairs for requirements that
 * have test case links, using one INSERT ... SELECT that runs entirely inside the database.
 * execute takes the statement text from loadSelectQuery, runs it and keeps the affected row count
 * and elapsed time. In its finally block it refreshes statistics on the table named by
 * getHistoryFactMetricsTableName, closes the statement and logs counts and timings. The counters
 * are instance fields, so they carry over between calls on the same object.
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
 * Fetches H_MEMBER_RQRMNT_TC_BYCOLL metric joins F_C_MEMBER_RQRMNT_TC_BYCOLL and REQUIREMENT
 * and  pass in parameters.
 */
public class RequirementTCCoverageByCollectionCoveredHistETL extends BaseHistoryETL {
	
	/**
	 * Counters handed to EtlLoggingUtil; execute assigns inserted, timeInserting and totalTime,
	 * and the others stay at their initial zero.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		Statement s = null;
		
		try {
			// The text is built before the statement exists, so if this throws, s is still null
			// and the close step in the finally block is skipped.
			String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
			
			s = dataWarehouseConnection.createStatement();

			long insertStart = System.currentTimeMillis();
			s.execute(selectSQL);
			// An INSERT ... SELECT yields no result set, so the update count is the number of
			// history rows written.
			inserted = s.getUpdateCount();
			// Added rather than assigned, so repeated runs on one instance keep summing.
			timeInserting += System.currentTimeMillis() - insertStart;
		} 
		catch (SQLException e) {
			// The finally block still runs before this false is returned, so statistics are
			// refreshed and the finish is logged with succeeded false.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return succeeded;
		} 
		finally {
			
			try {
				// Runs on success and failure alike; a TeamRepositoryException is only logged and
				// leaves succeeded as it was.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if (s != null) s.close();		    
			} catch (SQLException e) {
				// A close failure turns the run into a failure, and the inner finally then logs it
				// with succeeded false.
				succeeded = false;
				return succeeded;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// Spans query building, execution, the statistics refresh and the close.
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
		
		// Subquery L keeps live requirements (id above -1, not soft-deleted) that have at least
		// one test case link and at least one collection. It tags each with coverage 1 and state
		// -1 so it can match the covered fact rows. DISTINCT collapses repeats: requirement 7
		// linked to three test cases in collection 4 gives three L rows but one inserted pair. A
		// type name with no D_REQUIREMENT_TYPE match gives a null type id, which equals nothing,
		// so that requirement inserts no rows.
		StringBuilder selectSQL = new StringBuilder()
										.append("INSERT INTO ").append(dwSchemaName)
										.append(".H_MEMBER_RQRMNT_TC_BYCOLL (REQ_METRIC_ID, REQUIREMENT_ID) ") 
										.append(" SELECT DISTINCT F.REQ_METRIC_ID, L.REQUIREMENT_ID ")
										.append(" FROM ").append(dwSchemaName).append(".F_C_MEMBER_RQRMNT_TC_BYCOLL F JOIN ( ")
										.append(" SELECT RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID,")
										.append(" 1 AS COVERAGE_ID, -1 AS TESTCASE_STATE_ID, R.REQUIREMENT_ID ")
										.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R JOIN ")
										.append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON R.REQUIREMENT_ID = RT.REQUIREMENT_ID JOIN ")
										.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID LEFT JOIN ")
										.append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")
										.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0) L ON F.COLLECTION_ID = L.REQUIREMENT_COLLECTION_ID")
										.append(" AND F.OWNER_ID = L.OWNER_ID")
										.append(" AND F.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID")
										.append(" AND F.COVERAGE_ID = L.COVERAGE_ID")
										.append(" AND F.TESTCASE_STATE_ID = L.TESTCASE_STATE_ID");
		
		return selectSQL.toString();
	}

	// all the required info to import a history fact is in the select query so this method is not used.
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException {
		
		// Same two columns, in the same order, as the INSERT ... SELECT, bound through two
		// positional parameters.
		StringBuilder insertSQL = new StringBuilder()
				.append(" INSERT INTO ").append(dwSchemaName).append(".H_MEMBER_RQRMNT_TC_BYCOLL")
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
	
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// A bare table name; execute pairs it with dwSchemaName when refreshing statistics.
		return "H_MEMBER_RQRMNT_TC_BYCOLL";
	}
}
