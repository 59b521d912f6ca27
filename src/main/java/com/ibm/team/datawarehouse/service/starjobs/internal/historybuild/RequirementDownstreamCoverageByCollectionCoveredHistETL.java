/*
 * Records pairs of upper and lower requirements joined by a hierarchy link whose ends sit in
 * different requirement collections, using one INSERT ... SELECT into H_RQRMNT_DOWNGAP_BYCOLL.
 * Each pair is tagged with the REQ_METRIC_ID of every downstream fact row that matches on upper
 * collection, lower collection, requirement type, link type, upper owner and a coverage id of 1.
 * execute runs that statement and keeps the update count as the inserted total. In its finally
 * blocks it refreshes statistics for the table and logs counts and timings, whether or not the
 * insert worked. Counters and timers are instance fields that persist between calls.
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
 *  Populates the history table for requirement downstream coverage by collection facts,
 *  recording the covered upper and lower requirement pairs for each metric id.
 */
public class RequirementDownstreamCoverageByCollectionCoveredHistETL extends BaseHistoryETL {

    /**
     * execute assigns only inserted, leaving selected and updated at zero in the log output.
     */
    private long selected;
    private long updated;
    private long inserted;

    // Timing
    private long timeUpdating;
    /**
     * timeInserting is a running sum across calls on one instance; totalTime is recomputed each
     * time.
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
            // The update count is the number of upper, lower and metric id rows the INSERT ...
            // SELECT wrote.
            inserted = s.getUpdateCount();
            timeInserting += (System.currentTimeMillis() - insertStart);
            // no need for updates
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // This runs whether the insert succeeded or threw; a TeamRepositoryException is
                // logged and does not affect succeeded.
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
                // Returning from finally discards any pending return value, so a failure to close
                // the statement makes the run report false.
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

    
	/**
	 * The derived table D has one row per hierarchy link and per pair of collections holding its
	 * two ends. The literal 1 AS COVERAGE_ID means only fact rows whose COVERAGE_ID is 1 can
	 * match. Both requirements need ids above -1 and ISSOFTDELETED = 0, and the type comes from
	 * the upper requirement, matched to the dimension by name case-insensitively.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		
		// NOT EXISTS drops a row when the lower requirement is also a member of that row's upper
		// collection. Example: upper 10 is in collections A and B, lower 20 is in B and C. The <>
		// test leaves (A,B), (A,C) and (B,C). 20 is not in A, so both A rows stay, but 20 is in B,
		// so (B,C) is removed. DISTINCT then keeps one row per metric id and requirement pair even
		// if several joined rows produce it.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ") 
				.append(dwSchemaName).append(".H_RQRMNT_DOWNGAP_BYCOLL (REQ_METRIC_ID, UPPER_REQUIREMENT_ID, LOWER_REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, D.UP, D.LOW FROM ")
				.append(dwSchemaName).append(".F_C_RQRMNT_DOWNGAP_BYCOLL F JOIN ")
				.append(" (SELECT UP.OWNER_ID, T.REQUIREMENT_TYPE_ID,")
				.append(" 1 AS COVERAGE_ID,")
				.append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLLECTION_ID,")
				.append(" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLL_ID,")
				.append(" H.LINK_TYPE_ID, UP.REQUIREMENT_ID AS UP, LOW.REQUIREMENT_ID AS LOW FROM ")
				.append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID JOIN ")
				.append(odsSchemaName).append(".REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID JOIN ")
				.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID JOIN ")
				.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID JOIN ")
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE) ")
				.append(" WHERE UP.REQUIREMENT_ID > -1 AND LOW.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 AND LOW.ISSOFTDELETED = 0 ")
				.append(" AND UPC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ")
				.append(" AND NOT EXISTS ( ")
					.append("SELECT 1 FROM ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UC JOIN ")
					.append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ")
					.append(" WHERE UC.REQUIREMENT_COLLECTION_ID = LC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND LC.REQUIREMENT_COLLECTION_ID = UPC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ")
					.append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ) ) D ")
				.append(" ON F.UPPER_COLLECTION_ID = D.UPPER_COLLECTION_ID")
				.append(" AND F.REQUIREMENT_TYPE_ID = D.REQUIREMENT_TYPE_ID")
				.append(" AND F.LINK_TYPE_ID = D.LINK_TYPE_ID")
				.append(" AND F.LOWER_COLL_ID = D.LOWER_COLL_ID")
				.append(" AND F.UPPER_OWNER_ID = D.OWNER_ID")
				.append(" AND F.COVERAGE_ID = D.COVERAGE_ID");
		
		return selectSQL.toString();
	}

	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, 
			String dwSchemaName, String dbVendor) throws SQLException {
		// This is the one-row parameterized version with three placeholders bound as
		// REQ_METRIC_ID, UPPER_REQUIREMENT_ID, LOWER_REQUIREMENT_ID; execute writes rows through
		// loadSelectQuery instead.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
				.append(".H_RQRMNT_DOWNGAP_BYCOLL")
				.append(" (REQ_METRIC_ID, UPPER_REQUIREMENT_ID, LOWER_REQUIREMENT_ID)")
				.append(" VALUES (?,?,?)");
		
		return insertSQL.toString();
	}


	@Override
	protected String getHistoryFactMetricsTableName() {
		return "H_RQRMNT_DOWNGAP_BYCOLL";
	}
}
