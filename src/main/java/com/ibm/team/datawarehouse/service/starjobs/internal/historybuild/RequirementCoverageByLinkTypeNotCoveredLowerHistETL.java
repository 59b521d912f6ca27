/*
 * Writes into H_RQRMNT_COVERAGE_LOWER, with one INSERT ... SELECT, every requirement that never
 * appears as a predecessor in the requirement hierarchy. Each such requirement is paired with the
 * REQ_METRIC_ID of each coverage fact row of the same project and requirement type. execute runs
 * the statement from loadSelectQuery and takes its update count as the inserted total. It then
 * refreshes statistics for the table from getHistoryFactMetricsTableName and logs counts and
 * times, even when the insert failed. Counters and timers live in instance fields and carry over
 * between calls.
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
 *  recording the not covered lower requirements for each metric id.
 */
public class RequirementCoverageByLinkTypeNotCoveredLowerHistETL extends BaseHistoryETL {

    /**
     * Only inserted is assigned by execute; selected and updated are logged as their default zero.
     */
    private long selected;
    private long updated;
    private long inserted;

    // Timing
    private long timeUpdating;
    /**
     * timeInserting accumulates across execute calls on the same instance, whereas totalTime is
     * reset to the latest run's duration.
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
            // The update count of the INSERT ... SELECT is the number of rows written, zero when
            // no requirement qualifies.
            inserted = s.getUpdateCount();
            timeInserting += (System.currentTimeMillis() - insertStart);
            // no need for updates
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            // This returns false, but both finally blocks below still run first, so statistics and
            // logging happen on the failure path as well.
            return false;
        } finally {
            try {
                // Failure to refresh statistics is only logged and does not turn a successful
                // insert into a failed run.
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
                // Returning from this finally overrides any value already being returned, so a
                // close failure always yields false.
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
		
		// The LEFT JOIN with H.PRED_REQUIREMENT_ID IS NULL keeps only requirements that no
		// hierarchy row names as predecessor: requirement 7 with no such row survives, while
		// requirement 8, listed as predecessor of 5, is dropped. Link type is not part of the
		// match, so every fact row of the same project and type, with type names compared
		// case-insensitively, receives every such requirement.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ") 
				.append(dwSchemaName).append(".H_RQRMNT_COVERAGE_LOWER (REQ_METRIC_ID, LOWER_REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, L.LOWER_REQUIREMENT_ID FROM ")
				.append(dwSchemaName).append(".F_C_RQRMNT_COVERAGE_BYCOLL F JOIN ")
				.append("(SELECT LOW.PROJECT_ID, T.REQUIREMENT_TYPE_ID,")
				.append(" LOW.REQUIREMENT_ID AS LOWER_REQUIREMENT_ID FROM ")
				.append(odsSchemaName).append(".REQUIREMENT LOW LEFT JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ON LOW.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID JOIN ")
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE)")
				.append(" WHERE H.PRED_REQUIREMENT_ID IS NULL) L ")
				.append(" ON F.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID")
				.append(" AND F.PROJECT_ID = L.PROJECT_ID");
				
		
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		// This is the one-row parameterized variant with two placeholders bound as REQ_METRIC_ID
		// then LOWER_REQUIREMENT_ID; execute uses loadSelectQuery instead.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
				.append(".H_RQRMNT_COVERAGE_LOWER")
				.append(" (REQ_METRIC_ID, LOWER_REQUIREMENT_ID)")
				.append(" VALUES (?,?)");
		
		return insertSQL.toString();
	}


	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_RQRMNT_COVERAGE_LOWER";
	}
}
