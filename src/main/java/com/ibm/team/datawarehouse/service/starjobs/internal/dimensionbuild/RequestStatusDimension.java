/*
 * Brings the warehouse D_REQUEST_STATUS dimension in line with the operational REQUEST_STATUS
 * table, keyed on the status id. execute prepares a lookup, insert and update on the supplied
 * connection, reads every source row, and passes each to processRecord. processRecord queries the
 * dimension for the id and calls updateRecord when it is found or insertRecord when it is not.
 * Counters and millisecond timers kept in instance fields feed the summary that execute logs after
 * refreshing statistics and closing its statements.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Each instance holds its statements, counters and timers in fields, and its methods read and
 * change them in turn during one execute call.
 */
public class RequestStatusDimension implements IStarETLBuild {

    /**
     * Prepared in execute and reused for each row; they must be open when processRecord and the
     * write methods run.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;
    /**
     * A clean run satisfies selected = updated + inserted, since every row goes down exactly one
     * branch of processRecord.
     */
    private long selected;
    private long updated;
    private long inserted;
    /**
     * Accumulated milliseconds per phase; totalTime covers the whole execute call.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String,
     *      java.lang.String, java.lang.String, org.apache.commons.logging.Log, java.lang.String,
     *      com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(Connection connection, String odsSchemaName, String calmSchemaName, String dwSchemaName,
            Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();

        // A null connection fails fast, before the try, so none of the finally work runs.
        if (connection == null) {
            return false;
        }

        boolean success = true;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            // Only STATUS_ID is selected because processRecord needs just the yes or no of a
            // match.
            processStatement = connection.prepareStatement(String.format("SELECT STATUS_ID FROM %s.D_REQUEST_STATUS " //$NON-NLS-1$
                    + "WHERE STATUS_ID = ?", dwSchemaName)); //$NON-NLS-1$

            insertStatement = connection.prepareStatement(String.format("INSERT INTO %s.D_REQUEST_STATUS (", dwSchemaName) //$NON-NLS-1$
                    + "STATUS_ID, " //$NON-NLS-1$
                    + "NAME, " //$NON-NLS-1$
                    + "ISSOFTDELETED " //$NON-NLS-1$
                    + ") VALUES (?, ?, ?)"); //$NON-NLS-1$

            // With SET NAME and ISSOFTDELETED first, STATUS_ID becomes placeholder 3.
            updateStatement = connection.prepareStatement(String.format("UPDATE %s.D_REQUEST_STATUS ", dwSchemaName) //$NON-NLS-1$
                    + "SET NAME = ?, " //$NON-NLS-1$
                    + "ISSOFTDELETED = ? " //$NON-NLS-1$
                    + "WHERE STATUS_ID = ?"); //$NON-NLS-1$

            statement = connection.createStatement();
            String sql = String.format("SELECT REQUEST_STATUS_ID, NAME, ISSOFTDELETED FROM %s.REQUEST_STATUS", odsSchemaName); //$NON-NLS-1$

            // Both the query and each next() add to fetchTime, separating source read cost from
            // the per-row work.
            long startTime1 = System.currentTimeMillis();
            resultSet = statement.executeQuery(sql);
            long endTime1 = System.currentTimeMillis();
            fetchTime += (endTime1 - startTime1);

            while (true) {
                startTime1 = System.currentTimeMillis();
                boolean bMoreData = resultSet.next();
                endTime1 = System.currentTimeMillis();
                fetchTime += (endTime1 - startTime1);

                if (bMoreData) {
                    ++selected;
                    // JDBC turns a NULL ISSOFTDELETED into false and a NULL id into 0; an
                    // SQLException from processRecord leaves the loop, and rows handled before it
                    // remain written.
                    processRecord(resultSet.getInt(1), resultSet.getString(2), resultSet.getBoolean(3));
                } else {
                    break;
                }
            }

        } catch (SQLException e) {
            // Any SQL failure while preparing, reading or writing sets the result to false.
            logger.error(e.getMessage(), e);
            success = false;
        } finally {
            try {
                // Runs whether or not the build succeeded; a failure is logged and does not alter
                // the result.
                dwService.updateStatistics(connection, dwSchemaName, "D_REQUEST_STATUS"); //$NON-NLS-1$
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (statement != null) {
                    statement.close();
                }

                if (processStatement != null) {
                    processStatement.close();
                }

                if (maxIdStatement != null) {
                    maxIdStatement.close();
                }

                if (updateStatement != null) {
                    updateStatement.close();
                }

                if (insertStatement != null) {
                    insertStatement.close();
                }
            } catch (SQLException e) {
                // The result turns false on a close failure, with nothing logged for it.
                success = false;
            } finally {
                // This summary is logged last on every path through the finally block.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
            }
        }
        return success;
    }

    /**
     * Process an individual record
     *
     * @param statusId
     * @param statusName
     * @throws SQLException
     */
    private void processRecord(int statusId, String statusName, boolean isSoftDeleted) throws SQLException {

        ResultSet resultSet = null;
        // The timer spans binding, the lookup query and the first next(), and stops before any
        // write.
        long startTime = System.currentTimeMillis();
        try {
            processStatement.setInt(1, statusId);
            resultSet = processStatement.executeQuery();
            if (resultSet.next()) {
                long endTime = System.currentTimeMillis();
                timeLookingUp += endTime - startTime;
                // An existing status row gets the source name and soft-delete flag.
                updateRecord(statusId, statusName, isSoftDeleted);
            } else {
                long endTime = System.currentTimeMillis();
                timeLookingUp += endTime - startTime;
                insertRecord(statusId, statusName, isSoftDeleted);
            }
        } finally {
            if (resultSet != null) {
                // The result set is closed even when the write throws.
                resultSet.close();
            }
        }
    }

    /**
     * Insert a single record
     *
     * @param statusId
     * @param statusName
     * @param isSoftDeleted
     * @throws SQLException
     */
    private void insertRecord(int statusId, String statusName, boolean isSoftDeleted) throws SQLException {
        insertStatement.setInt(1, statusId);
        insertStatement.setString(2, statusName);
        insertStatement.setBoolean(3, isSoftDeleted);
        // Binding happens before the timer starts, so only the insert execution is measured.
        long startTime = System.currentTimeMillis();
        insertStatement.execute();
        ++inserted;
        long endTime = System.currentTimeMillis();
        timeInserting += endTime - startTime;
    }

    /**
     * Update a single record
     *
     * @param statusId
     * @param statusName
     * @param isSoftDeleted
     * @throws SQLException
     */
    private void updateRecord(int statusId, String statusName, boolean isSoftDeleted) throws SQLException {
        // Indexes follow the SQL text, NAME (1), ISSOFTDELETED (2), STATUS_ID (3), not the
        // method's parameter order.
        updateStatement.setInt(3, statusId);
        updateStatement.setString(1, statusName);
        updateStatement.setBoolean(2, isSoftDeleted);
        long startTime = System.currentTimeMillis();
        updateStatement.execute();
        ++updated;
        long endTime = System.currentTimeMillis();
        timeUpdating += endTime - startTime;
    }
}
