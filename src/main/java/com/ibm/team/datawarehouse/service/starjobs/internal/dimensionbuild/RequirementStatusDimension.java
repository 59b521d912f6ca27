/*
 * Copies each distinct non-null requirement status from the ODS REQUIREMENT table into the
 * warehouse D_STATUS dimension, adding only names that are not already there. execute reads the
 * upper-cased distinct statuses, converts each to camel case, skips blank results and hands the
 * rest to loadRecordIntoDW. That method looks the name up and calls insertRecord only on a miss.
 * The two prepared statements are instance fields: prepareStatements builds them once per run,
 * after dwSchemaName is set, and execute's finally block closes them. The counters and timers are
 * also fields, and they feed the closing log lines.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * 
 * 
 * Build task for the D_STATUS table
 * 
 *         This is the place where the distinct requirement statuses are copied
 *         from the ODS REQUIREMENT table to the dimension table
 */
public class RequirementStatusDimension implements IStarETLBuild {

    /**
     * Prepared statements to be closed after use
     */
    private PreparedStatement recExistsStmt, insertRecordStmt;

    /**
     * Warehouse schema captured at the start of execute; prepareStatements and ETLUtil.generateId
     * both qualify D_STATUS with it, so it must be set before either runs.
     */
    private String dwSchemaName;

    /*
     * QA counts
     */
    private long selected;

    /**
     * Counts statuses already present in D_STATUS; no row is written for them.
     */
    private long updated;

    private long inserted;

    /**
     * Counts rows whose camel-cased status is null or whitespace only; on a fresh instance a run
     * without errors ends with selected equal to inserted plus updated plus ignored.
     */
    private long ignored;

    private long timeInserting;

    private long timeUpdating;

    /**
     * Elapsed milliseconds for the D_STATUS lookups, plus the id generation done in insertRecord.
     */
    private long timeLookingUp;

    private long fetchTime;

    private long totalTime;

    /**
     * Returns false when the query, a lookup or an insert throws an SQLException, or when closing
     * fails; the statistics refresh and the summary log run in every one of these cases. The
     * counters are never reset here, so a reused instance logs running totals.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;
        this.dwSchemaName = dwSchemaName;

        RequirementStatus obj = new RequirementStatus();
        try {
            s = dataWarehouseConnection.createStatement();
            StringBuilder sb = new StringBuilder("SELECT DISTINCT UPPER(STATUS) AS STATUS");
            sb.append(" FROM ");
            sb.append(odsSchemaName);
            // UPPER with DISTINCT folds case variants such as "open" and "Open" into one row, so
            // each such status is looked up only once.
            sb.append(".REQUIREMENT where STATUS is not null ");

            // Fetch all distinct statuses from the ODS
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(sb.toString());
            fetchTime += (System.currentTimeMillis() - startFetch);
            // The SQL for both statements embeds dwSchemaName, which is why they are prepared only
            // after the field is assigned above.
            prepareStatements(dataWarehouseConnection);
            // A single holder is passed to every generateId call in this run.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

            // Each r.next call is timed separately, so fetchTime covers cursor fetches as well as
            // the initial query.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!notDone) {
                    break;
                }

                // One holder object serves every row, so it is cleared before each fill.
                obj.resetAll();

                obj.name = ETLUtil.convertToCamelCase(r.getString("STATUS"));

                selected++;

                // A status that converts to null or to spaces only is counted as ignored and never
                // reaches the warehouse.
                if (obj.name == null || obj.name.trim().length() <= 0) {
                    ignored++;
                    continue;
                }
                loadRecordIntoDW(dataWarehouseConnection, obj, idHolder);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            try {
                // Runs whether or not the load succeeded; a failure here is only logged and leaves
                // the result unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_STATUS");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) {
                    r.close();
                }
                if (s != null) {
                    s.close();
                }
                closeStatements();
            } catch (SQLException e) {
                // A failure while closing makes the run report failure; the inner finally still
                // writes the summary log before false is returned.
                succeeded = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime = (System.currentTimeMillis() - startTime);
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;

    }

    /**
     * Prepare SQL statements
     * 
     * @param conn
     * @throws SQLException
     */
    private void prepareStatements(Connection conn) throws SQLException {
        // Matches on the exact NAME; the caller only tests whether any row comes back, so the
        // selected STATUS_ID is never read.
        StringBuilder recExistsSb = new StringBuilder("SELECT STATUS_ID ");
        recExistsSb.append(" FROM ");
        recExistsSb.append(dwSchemaName);
        recExistsSb.append(".D_STATUS WHERE NAME= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
        insDWSb.append(dwSchemaName);
        insDWSb.append(".D_STATUS (");
        insDWSb.append("STATUS_ID, NAME ");
        insDWSb.append(") VALUES (?, ?)");

        this.recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        this.insertRecordStmt = conn.prepareStatement(insDWSb.toString());
    }

    /**
     * Close SQL statements
     * 
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
    }

    /**
     * Executes the prepared statements
     * 
     * @param conn
     * @param record
     * @throws SQLException
     */
    private void loadRecordIntoDW(Connection conn, RequirementStatus record, ETLUtil.IdHolder idHolder)
            throws SQLException {
        // Reuses the shared lookup statement and rebinds its single parameter on each call; the
        // result set is closed in finally even when insertRecord throws.
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;

        long lookupStart = System.currentTimeMillis();
        try {
            s.setString(1, record.name);
            r = s.executeQuery();

            boolean foundRecord = r.next();

            // Insert only if this status is not yet present
            if (foundRecord == false) {
                // Lookup time is recorded before insertRecord is called, so the insert's own
                // timing is kept separate.
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                insertRecord(conn, record, idHolder);
            } else {
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                updated++;
            }

        } finally {
            if (r != null) {
                r.close();
            }
        }

    }

    /**
     * Executes the prepared statements
     * 
     * @param d
     * @param record
     * @throws SQLException
     */
    private void insertRecord(Connection d, RequirementStatus record, ETLUtil.IdHolder idHolder) throws SQLException {
        PreparedStatement s = insertRecordStmt;

        long lookupStart = System.currentTimeMillis();
        // The new id comes from ETLUtil.generateId using the shared holder, and the time spent on
        // it is added to timeLookingUp rather than to timeInserting.
        int statusId = ETLUtil.generateId(d, "STATUS_ID", "D_STATUS", dwSchemaName, 1, idHolder);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        s.setInt(1, statusId);
        s.setString(2, record.name);

        long insertStart = System.currentTimeMillis();
        s.execute();
        // inserted is raised only after execute returns, so a failed insert is not counted.
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Data type to hold the Status
     * 
     */
    private class RequirementStatus {

        /**
         * Status name
         */
        public String name;

        /**
         * Reset fields
         */
        public void resetAll() {
            name = null;
        }
    }
}
