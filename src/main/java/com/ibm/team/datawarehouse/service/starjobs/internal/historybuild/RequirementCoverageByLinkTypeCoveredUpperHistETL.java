/*
 * Copies the upper requirements of the requirement hierarchy into H_RQRMNT_COVERAGE_UPPER with one
 * set-based INSERT ... SELECT. Each requirement that appears as a successor is paired with the
 * REQ_METRIC_ID of every coverage fact row that has the same project, requirement type and link
 * type. execute asks loadSelectQuery for that statement, runs it on the warehouse connection and
 * records the inserted row count. Whether or not the insert worked, it then refreshes statistics
 * for the table named by getHistoryFactMetricsTableName and logs counts and timings. Counters and
 * timers are instance fields, so they carry over between calls on the same object.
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
 *  Populates the history table for requirement coverage by link type facts,
 *  recording the covered upper requirements for each metric id.
 */
public class RequirementCoverageByLinkTypeCoveredUpperHistETL extends BaseHistoryETL {

    /**
     * selected and updated are logged alongside inserted, but execute only assigns inserted, so
     * these two stay at their default of zero.
     */
    private long selected;
    private long updated;
    private long inserted;

    // Timing
    private long timeUpdating;
    /**
     * timeInserting is added to rather than reset, so repeated execute calls on one instance log a
     * running total, while totalTime is overwritten on each call.
     */
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        
        try {
			String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);
            s = dataWarehouseConnection.createStatement();
            long insertStart = System.currentTimeMillis();
            s.execute(selectSQL);
            // Because the statement is an INSERT ... SELECT, the update count is the number of
            // history rows written, for example 0 when no fact row finds a matching requirement.
            inserted = s.getUpdateCount();
            timeInserting += (System.currentTimeMillis() - insertStart);
            // no need for updates
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // This runs in finally, so statistics are refreshed after a failed insert too; a
                // TeamRepositoryException here is only logged and leaves succeeded unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
            } catch (TeamRepositoryException e1) {
                   logger.error(e1.getMessage(), e1);
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                succeeded = false;
                // A return from a finally block replaces any return already pending from the try
                // or catch, so a failed close makes execute return false even after a successful
                // insert.
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(),succeeded);
            }
        }
        return succeeded;
    }

    
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		
		// DISTINCT collapses duplicates from the hierarchy join: if requirement 5 is the successor
		// of both 8 and 9 under link type 3, the subquery yields two rows for 5, but each matching
		// metric id still gets one row with 5. Types are matched by name case-insensitively, so a
		// requirement typed feature joins a dimension row named Feature.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ") 
				.append(dwSchemaName).append(".H_RQRMNT_COVERAGE_UPPER (REQ_METRIC_ID, UPPER_REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, U.UPPER_REQUIREMENT_ID FROM ")
				.append(dwSchemaName).append(".F_C_RQRMNT_COVERAGE_BYCOLL F JOIN ")
				.append("(SELECT UP.PROJECT_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID,")
				.append(" UP.REQUIREMENT_ID AS UPPER_REQUIREMENT_ID FROM ")
				.append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT UP ON UP.REQUIREMENT_ID = H.SUCC_REQUIREMENT_ID JOIN ")
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE)) U ")
				.append(" ON F.REQUIREMENT_TYPE_ID = U.REQUIREMENT_TYPE_ID")
				.append(" AND F.LINK_TYPE_ID = U.LINK_TYPE_ID")
				.append(" AND F.PROJECT_ID = U.PROJECT_ID");
		
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		// This is the single-row parameterized form of the same insert, with placeholders bound in
		// column order REQ_METRIC_ID then UPPER_REQUIREMENT_ID; execute fills the table through
		// loadSelectQuery instead.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
				.append(".H_RQRMNT_COVERAGE_UPPER")
				.append(" (REQ_METRIC_ID, UPPER_REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
		
		return insertSQL.toString();
	}


	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_RQRMNT_COVERAGE_UPPER";
	}
}
