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
 * Loads the D_VERDICT dimension with each distinct job result verdict from the ODS schema,
 * inserting only names not already present.
 */
public class JobResultVerdictDimension implements IStarETLBuild {
    /**
     * insertRecordStmt - Prepared statement used to insert a new row into the Data Warehouse database.
     * recExistsStmt    - Prepared statement used to check for the existence of a row in the Data Warehouse database.
     * dwSchemaName     - Schema name for the Data Warehouse.
     * selected         - Running total for number of rows selected by this build.
     * updated          - Running total for number of rows updated by this build.
     * inserted         - Running total for number of rows inserted by this build.
     * timeInserting    - Accumulates the total time taken by this build for insert operations.
     * timeUpdating     - Accumulates the total time taken by this build for update operations.
     * timeLookingUp    - Accumulates the total time taken by this build for lookups.
     * fetchTime        - Accumulates the total time taken by this build to process its result set.
     * totalTime        - Accumulate the total time taken by this build to execute.
     */

    private PreparedStatement insertRecordStmt;
    private PreparedStatement recExistsStmt;
    private String dwSchemaName;
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Internal class representing our job verdict data.
     */
    private class JobVerdict {
        public String verdict;

        public void resetAll() {
            verdict = null;
        }
    }

    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        Statement statement = null;
        ResultSet resultSet = null;
        this.dwSchemaName = dwSchemaName;

        JobVerdict jobVerdictRecord = new JobVerdict();

        try {
            statement = dataWarehouseConnection.createStatement();
                        // DISTINCT over UPPER(VERDICT) folds verdicts that differ only in case
                        // into one row, and the NOT NULL filter keeps null names out of D_VERDICT.
                        String query = new StringBuilder()
                        .append("SELECT DISTINCT UPPER(VERDICT) AS VERDICT FROM ")
                        .append(odsSchemaName)
                        .append(".JOB_RESULT WHERE VERDICT IS NOT NULL ")
                        .toString();
            long fetchStart = System.currentTimeMillis();
            resultSet = statement.executeQuery(query);
            fetchTime += (System.currentTimeMillis() - fetchStart);

            prepareStatements(dataWarehouseConnection);
            // One holder is created before the loop and passed to every insert, so all ids
            // generated in this run go through the same holder.
            ETLUtil.IdHolder id = new ETLUtil.IdHolder();
            while (true) {
                fetchStart = System.currentTimeMillis();
                boolean hasNext = resultSet.next();
                fetchTime += (System.currentTimeMillis() - fetchStart);
                if (!hasNext) {
                    break;
                }
                // One record object is reused for every row, so it is cleared before each fill.
                jobVerdictRecord.resetAll();
                // The lookup and the insert both use this converted form, so existing D_VERDICT
                // names must be stored in the same form or each run inserts a duplicate.
                jobVerdictRecord.verdict = ETLUtil.convertToCamelCase(resultSet.getString("VERDICT"));
                ++selected;

                // A SQLException here ends the loop and the remaining verdicts are not processed;
                // the build then reports failure.
                loadRecordIntoDW(dataWarehouseConnection, jobVerdictRecord, id);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            try {
                // Statistics are refreshed in the finally block, so they run after a failed load
                // too; a failure here is only logged and does not change the result.
                dwService.updateStatistics(dataWarehouseConnection, this.dwSchemaName, "D_VERDICT");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e); //TODO: Internationalize this message
            }

            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
                /*
                 * The prepared statements don't get closed when the dimension build (transaction) commits,
                 * so they need to be explicitly closed when we're done.
                 */
                closeStatements();
            } catch (SQLException e) {
                // Setting succeeded first lets the inner finally log the build as failed before
                // false is returned.
                succeeded = false;
                return false;
            } finally {
                // The counters and timers are instance fields that execute never resets, so
                // running one instance twice reports cumulative totals.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }

    /**
     * Prepare the SQL statements used.
     *
     * @param dataWarehouseConnection
     * @throws SQLException
     */
    private void prepareStatements(Connection dataWarehouseConnection) throws SQLException {
        StringBuilder existsDW = new StringBuilder (new StringBuilder()
                .append("SELECT VERDICT_ID ")
                .append(" FROM ")
                .append(dwSchemaName)
                .append(".D_VERDICT WHERE NAME= ? ")
                .toString());

        StringBuilder insertDW = new StringBuilder()
                .append("INSERT INTO ")
                .append(dwSchemaName)
                .append(".D_VERDICT (")
                .append(" VERDICT_ID, NAME ")
                .append(") VALUES (?, ?)");

        recExistsStmt = dataWarehouseConnection.prepareStatement(existsDW.toString());
        insertRecordStmt = dataWarehouseConnection.prepareStatement(insertDW.toString());
    }

    /**
     * Close the prepared statements.
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
    }

    /**
     * Check to see if we've already got a record in the Data Warehouse for
     * this Job Verdict.  If not, insert it.
     *
     * @param dataWarehouseConnection - connection to use for database operations
     * @param record - the JobVerdict record to process
     * @param id - the shared id generator
     * @throws SQLException
     */
    private void loadRecordIntoDW(Connection dataWarehouseConnection, JobVerdict record, ETLUtil.IdHolder id)
                    throws SQLException {
        PreparedStatement stmt = recExistsStmt;
        ResultSet rs = null;

        long lookupStart = System.currentTimeMillis();

        try {
            stmt.setString (1, record.verdict);
            rs = stmt.executeQuery();

            // An existing name is left as it is, so this build never updates a row and its updated
            // count stays zero.
            if (rs.next())  {
                // Lookup time is taken in each branch before any insert, so insert work is not
                // counted as lookup.
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
               /*
                * NOTE: we don't currently need to verify the record.  However, we may need
                * to if we add more to this class.
                */
            } else {
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                insertRecord(dataWarehouseConnection, record, id);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Insert a simple dimension into the Data Warehouse
     *
     * @param dw - connection to the Data Warehouse
     * @param record - simple dimension record to insert into the Data Warehouse
     * @param id - the shared id generator
     * @throws SQLException
     */
    private void insertRecord(Connection dw, JobVerdict record, ETLUtil.IdHolder id)
                    throws SQLException {
        PreparedStatement stmt = insertRecordStmt;
        long lookupStart = System.currentTimeMillis();
        // Time spent generating the id is added to lookup time, not insert time.
        int nextId = ETLUtil.generateId(dw, "VERDICT_ID", "D_VERDICT", dwSchemaName, 1, id);
        timeLookingUp += (System.currentTimeMillis() - lookupStart);
        stmt.setInt(1, nextId);
        stmt.setString(2, record.verdict);

        long insertStart = System.currentTimeMillis();
        stmt.execute();
        // The counter moves only after the insert returns; a failed insert throws past it.
        ++inserted;
        timeInserting += (System.currentTimeMillis() - insertStart);
    }

  }
