/*
 * Writes the not-covered share of H_MEMBER_RQRMNT_TC_BYCOLL: pairs of fact metric id and
 * requirement id for requirements with no test case link. It uses a single INSERT ... SELECT built
 * by loadSelectQuery, and execute runs it, records the inserted count and time, then refreshes
 * table statistics and logs the outcome in a finally block. It shares its target table with the
 * covered variant, so running both adds rows for coverage 1 and coverage 0 to the same table.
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
 * Retrieves Requirement Test Case Coverage By Collection Not Covered history
 */
public class RequirementTCCoverageByCollectionNotCoveredHistETL extends BaseHistoryETL {
	
	/**
	 * Values reported by the logging calls; only inserted, timeInserting and totalTime are set by
	 * execute, the rest stay zero.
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
			// Building the text before creating the statement means a failure here leaves s null,
			// so no close is attempted.
			String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
			
			s = dataWarehouseConnection.createStatement();

			long insertStart = System.currentTimeMillis();
			s.execute(selectSQL);
			// The statement is an INSERT, so the update count is the number of rows added.
			inserted = s.getUpdateCount();
			// Accumulates across runs on the same instance.
			timeInserting += System.currentTimeMillis() - insertStart;
		} 
		catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The finally block runs before this value is returned, so statistics and finish
			// logging still happen.
			return succeeded;
		} 
		finally {
			
			try {
				// Runs whether or not the insert succeeded; its own failure is logged without
				// changing succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if (s != null) s.close();		    
			} catch (SQLException e) {
				// A close failure makes the run count as failed, and the inner finally logs it
				// that way.
				succeeded = false;
				return succeeded;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// Measured from the start of execute through the close.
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
		
		// The LEFT JOIN to REQUIREMENT_TESTCASE_LOOKUP together with RT.TESTCASE_ID IS NULL keeps
		// only requirements that have no test case link. Those rows are tagged coverage 0 and
		// state -1. The collection id is aliased to COLLECTION_ID so the outer join can compare
		// like-named columns. For example, an untested requirement 9 that sits in collections 2
		// and 5 yields two L rows, each able to match a different fact row. A requirement whose
		// type name has no D_REQUIREMENT_TYPE entry gets a null type id and matches nothing.
		StringBuilder selectSQL = new StringBuilder()
									.append("INSERT INTO ").append(dwSchemaName).append(".H_MEMBER_RQRMNT_TC_BYCOLL (REQ_METRIC_ID, REQUIREMENT_ID) ") 
		                            .append(" SELECT DISTINCT F.REQ_METRIC_ID, L.REQUIREMENT_ID FROM ")
		                            .append(dwSchemaName).append(".F_C_MEMBER_RQRMNT_TC_BYCOLL F JOIN ")
		                            .append("(SELECT RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, R.OWNER_ID,")
		                            .append(" DT.REQUIREMENT_TYPE_ID, 0 AS COVERAGE_ID, -1 AS TESTCASE_STATE_ID, R.REQUIREMENT_ID FROM ")
		                            .append(odsSchemaName).append(".REQUIREMENT R LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ")
		                            .append("ON R.REQUIREMENT_ID = RT.REQUIREMENT_ID JOIN ").append(odsSchemaName)
		                            .append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID LEFT JOIN ")
		                            .append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME)")
								    .append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 AND RT.TESTCASE_ID IS NULL ) L ")
									.append(" ON F.COLLECTION_ID = L.COLLECTION_ID ")
									.append(" AND F.OWNER_ID = L.OWNER_ID ")
									.append(" AND F.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID ")
									.append(" AND F.COVERAGE_ID = L.COVERAGE_ID ")
									.append(" AND F.TESTCASE_STATE_ID = L.TESTCASE_STATE_ID");
		
		return selectSQL.toString();
	}

	// all the required info to import a history fact is in the select query so this method is not used.
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, String dbVendor) throws SQLException {
				
		// Two positional parameters, in the same column order as the INSERT ... SELECT.
		StringBuilder insertSQL = new StringBuilder()
				.append(" INSERT INTO ").append(dwSchemaName).append(".H_MEMBER_RQRMNT_TC_BYCOLL")
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
	
		return insertSQL.toString();
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Passed with dwSchemaName to the statistics refresh in execute.
		return "H_MEMBER_RQRMNT_TC_BYCOLL";
	}
}
