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
 * Loads the D_OS_TYPE dimension with each distinct non-null OS type from the ODS LAB_RESOURCE
 * table, inserting only names not already present.
 */
public class OSTypeDimension implements IStarETLBuild {

    /* insertRecordStmt - Prepared statement used to insert a new row into the Data Warehouse database.
     * updateRecordStmt - Prepared statement used to update an existing row in the Data Warehouse database.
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
    private PreparedStatement updateRecordStmt;
    private PreparedStatement recExistsStmt;
    private String dwSchemaName;
    private long selected, updated, inserted, timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

    /**
     * Internal class representing our OS type data.
     */
    private class OSType {
        public String osType;

        public void resetAll() {
            osType = null;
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
        final String tableName = "LAB_RESOURCE  ";

        OSType osTypeRecord = new OSType();

        try {
            statement = dataWarehouseConnection.createStatement();

                        // Unlike the verdict build there is no case folding, so OS types differing
                        // only in case become separate rows and separate dimension names.
                        String query = new StringBuilder()
                        .append("SELECT\tDISTINCT OS_TYPE FROM ")
                        .append(odsSchemaName)
                        .append(".")
                                .append(tableName)
                                .append(" WHERE OS_TYPE is not null")
                        .toString();
            long fetchStart = System.currentTimeMillis();
            resultSet = statement.executeQuery(query);
            fetchTime += (System.currentTimeMillis() - fetchStart);

            // Statements are prepared once and reused for every row of the loop below.
            prepareStatements(dataWarehouseConnection);
            ETLUtil.IdHolder id = new ETLUtil.IdHolder();  //NOTE: the holder has to be shared across recs.
            while (true) {
                fetchStart = System.currentTimeMillis();
                boolean hasNext = resultSet.next();
                fetchTime += (System.currentTimeMillis() - fetchStart);
                if (!hasNext) {
                    break;
                }
                // One record object is reused for every row, so it is cleared before each fill.
                osTypeRecord.resetAll();

                // The value is used as read, with no conversion, so it must match D_OS_TYPE NAME
                // exactly for the lookup to find it.
                osTypeRecord.osType = resultSet.getString("OS_TYPE");
                ++selected;
                // A SQLException from any row ends the loop; remaining OS types are skipped and
                // the build reports failure.
                loadRecordIntoDW(dataWarehouseConnection, osTypeRecord, id);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            try {
                // Runs after a failed load as well; a failure here is only logged and leaves the
                // result unchanged.
                dwService.updateStatistics(dataWarehouseConnection, this.dwSchemaName, "D_OS_TYPE");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }

            try {
                /*
                 * We close the result set first, because we can't close the statement until we're done
                 * with the result set.
                 */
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
                // Counters and timers are instance fields never reset by execute, so a reused
                // instance reports totals across runs.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                // Total time covers the statistics update and statement closing as well as the
                // load.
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
                .append("SELECT OS_TYPE_ID ")
                .append(" FROM ")
                .append(dwSchemaName)
                .append(".D_OS_TYPE WHERE NAME= ? ")
                .toString());

        StringBuilder insertDW = new StringBuilder()
                .append("INSERT INTO ")
                .append(dwSchemaName)
                .append(".D_OS_TYPE (")
                .append("OS_TYPE_ID, NAME ")
                .append(") VALUES (?, ?)");

        StringBuilder updateDW = new StringBuilder()
                .append("UPDATE ")
                .append(dwSchemaName)
                .append(".D_OS_TYPE ")
                .append("SET NAME = ? WHERE OS_TYPE_ID=? ");

        recExistsStmt = dataWarehouseConnection.prepareStatement(existsDW.toString());
        insertRecordStmt = dataWarehouseConnection.prepareStatement(insertDW.toString());
        updateRecordStmt = dataWarehouseConnection.prepareStatement(updateDW.toString());
    }

    /**
     * Close the prepared statements.
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(updateRecordStmt);
    }

    /**
     * Check to see if we've already got a record in the Data Warehouse for this OS type.  If not,
     * insert it.
     *
     * @param dataWarehouseConnection - connection to use for database operations
     * @param record - the OSType record to process
     * @param id - the shared id generator
     * @throws SQLException
     */
    private void loadRecordIntoDW(Connection dataWarehouseConnection, OSType record, ETLUtil.IdHolder id)
                    throws SQLException {
        PreparedStatement stmt = recExistsStmt;
        ResultSet rs = null;

        long lookupStart = System.currentTimeMillis();

        try {
            stmt.setString (1, record.osType);
            rs = stmt.executeQuery();

            // A matching row is left untouched, so updated is never incremented and stays zero in
            // the log.
            if (rs.next())  {
                // Lookup time is recorded in each branch before any insert, keeping insert work
                // out of the lookup total.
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
    private void insertRecord(Connection dw, OSType record, ETLUtil.IdHolder id)
                    throws SQLException {
        PreparedStatement stmt = insertRecordStmt;
        long lookupStart = System.currentTimeMillis();
        // Id generation is timed as lookup, not insert; the same holder from execute is passed on
        // every call.
        int nextId = ETLUtil.generateId(dw, "OS_TYPE_ID", "D_OS_TYPE", dwSchemaName, 1, id);
        timeLookingUp += (System.currentTimeMillis() - lookupStart);
        stmt.setInt(1, nextId);
        stmt.setString(2, record.osType);

        long insertStart = System.currentTimeMillis();
        stmt.execute();
        // Counted only after the insert returns; a failed insert throws past this line and out of
        // the loop.
        ++inserted;
        timeInserting += (System.currentTimeMillis() - insertStart);

    }
}
