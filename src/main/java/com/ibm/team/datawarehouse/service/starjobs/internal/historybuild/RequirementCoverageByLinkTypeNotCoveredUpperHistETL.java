/*
 * Fills H_RQRMNT_COVERAGE_UPPER, with one INSERT ... SELECT, with requirements that never appear
 * as a successor in the requirement hierarchy. Each one is paired with the REQ_METRIC_ID of every
 * coverage fact row of the same project and requirement type. execute runs the statement built by
 * loadSelectQuery and keeps the update count as the inserted total. In nested finally blocks it
 * refreshes statistics for that table and logs counts, timings and the outcome. The table is the
 * same one the covered upper job writes, and both refresh its statistics.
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
 *  recording the not covered upper requirements for each metric id.
 */
public class RequirementCoverageByLinkTypeNotCoveredUpperHistETL extends BaseHistoryETL {

    /**
     * execute sets only inserted, so selected and updated are always logged as zero.
     */
    private long selected;
    private long updated;
    private long inserted;

    // Timing
    private long timeUpdating;
    /**
     * timeInserting is incremented, not assigned, so it grows over repeated runs of one instance;
     * totalTime holds only the latest run.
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
            // The update count of this INSERT ... SELECT is the number of requirement and metric
            // id rows written.
            inserted = s.getUpdateCount();
            timeInserting += (System.currentTimeMillis() - insertStart);
            // no need for updates
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // Statistics are refreshed in finally so they run after both success and failure;
                // an error here is logged without changing the result.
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
                // A return inside finally supersedes whatever the try or catch was returning,
                // making a close failure report false.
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
		
		// LEFT JOIN plus H.SUCC_REQUIREMENT_ID IS NULL is an anti-join: requirement 12 with no
		// hierarchy row naming it as successor is kept, while requirement 5, successor of 8, is
		// excluded. The match uses project and requirement type only, with type names compared
		// case-insensitively, and DISTINCT removes repeats per metric id.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ") 
				.append(dwSchemaName).append(".H_RQRMNT_COVERAGE_UPPER (REQ_METRIC_ID, UPPER_REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, U.UPPER_REQUIREMENT_ID FROM ")
				.append(dwSchemaName).append(".F_C_RQRMNT_COVERAGE_BYCOLL F JOIN ")
				.append("(SELECT UP.PROJECT_ID, T.REQUIREMENT_TYPE_ID,")
				.append(" UP.REQUIREMENT_ID AS UPPER_REQUIREMENT_ID FROM ")
				.append(odsSchemaName).append(".REQUIREMENT UP LEFT JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ON UP.REQUIREMENT_ID = H.SUCC_REQUIREMENT_ID JOIN ")
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE)")
				.append(" WHERE H.SUCC_REQUIREMENT_ID IS NULL) U ")
				.append(" ON F.REQUIREMENT_TYPE_ID = U.REQUIREMENT_TYPE_ID")
				.append(" AND F.PROJECT_ID = U.PROJECT_ID");
		
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		// This is the parameterized one-row insert with placeholders for REQ_METRIC_ID and
		// UPPER_REQUIREMENT_ID, in that order; execute fills the table through loadSelectQuery
		// instead.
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
