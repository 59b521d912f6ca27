/*
 * Copies execution results, each joined with its classification name, from the ODS schema into the
 * warehouse dimension table D_EXECUTION_RESULT. execute streams the source rows, prepares three
 * statements once, then hands each row to loadRecordIntoDW, which looks the id up in the dimension
 * and chooses updateRecord or insertRecord. The prepared statements, the schema name and the
 * counters and timers are instance fields shared by these methods, so prepareStatements must run
 * before the first row is loaded and closeStatements after the last. Counters and timers are only
 * ever added to, and their totals go into the log lines written when execute finishes.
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

public class ExecutionResultDimension implements IStarETLBuild {
    /**
     * Prepared once per execute call by prepareStatements and reused for every row; only the bound
     * parameters change between rows.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;

    /**
     * Assigned at the start of execute and read by prepareStatements, so it must be set before any
     * statement is prepared.
     */
    private String dwSchemaName;
    //Statistics
    private long selected, updated, inserted, timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;
    
    public ExecutionResultDimension() {
        //Default constructor
    }

    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        boolean succeeded = true;

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        Statement s = null;
        ResultSet r = null;
        this.dwSchemaName = dwSchemaName;
        StringBuilder query;
        
        // One holder is reused for every row; resetAll clears it before each fill so no value from
        // the previous row can survive.
        ExecResult obj = new ExecResult();
        try {
            s = dataWarehouseConnection.createStatement();
            // Inner join: an execution result with no matching classification row is not selected
            // and so never reaches the dimension.
            query = new StringBuilder("SELECT E.EXECUTION_RESULT_ID, E.NAME, EC.NAME AS TYPE_NAME, ISSOFTDELETED")
                        .append(" FROM ").append(odsSchemaName).append(".EXECUTION_RESULT E")
                        .append(" JOIN ").append(odsSchemaName).append(".EXECRESULT_CLASSIFICATION EC ON EC.EXECRES_CLASS_ID=E.EXECRES_CLASS_ID");
            long queryStartTime = System.currentTimeMillis();
            r = s.executeQuery(query.toString());
            // fetchTime sums this query and every r.next() call below, so reading the source is
            // timed apart from lookups and writes.
            fetchTime += System.currentTimeMillis() - queryStartTime;
            // Prepared only after the source query has run, so a failing query skips preparation
            // entirely.
            prepareStatements(dataWarehouseConnection);
            while (true) {
                queryStartTime = System.currentTimeMillis();
                boolean hasRecord = r.next();
                fetchTime += System.currentTimeMillis() - queryStartTime;
                
                if (!hasRecord) break;
                obj.resetAll();
                obj.execResultId = r.getInt("EXECUTION_RESULT_ID");
                obj.name = r.getString("NAME");
                obj.typeName = r.getString("TYPE_NAME");
                // getInt returns 0 for a SQL NULL, so a source row with NULL ISSOFTDELETED is
                // written as 0.
                obj.isSoftDeleted = r.getInt("ISSOFTDELETED");
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, obj);
            }
        } catch (SQLException se) {
            // Any SQL failure, from the source query or from loading a row, ends the loop at that
            // row and marks the run as failed.
            logger.error(se.getMessage(), se);
            succeeded = false;
        } finally {
            try {
                // Runs whether or not the load succeeded; a failure here is only logged and leaves
                // the result unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_EXECUTION_RESULT");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) r.close();
                if (s != null) s.close();
                closeStatements();
            } catch(SQLException se){
                // A failure while closing makes execute return false even if every row loaded; the
                // inner finally still writes the log lines first.
                succeeded = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                // totalTime spans the whole call, including the statistics update and closing.
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }

    private void prepareStatements(Connection conn) throws SQLException {
        StringBuilder recExistsSb = new StringBuilder("SELECT EXECUTION_RESULT_ID ")
                                .append(" FROM ").append(dwSchemaName).append(".D_EXECUTION_RESULT")
                                .append(" WHERE EXECUTION_RESULT_ID= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".D_EXECUTION_RESULT (")
                                .append("EXECUTION_RESULT_ID, NAME, TYPE_NAME, ISSOFTDELETED ").append(") VALUES (?, ?, ?, ?)");

        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_EXECUTION_RESULT ")
                                .append("SET NAME = ?, TYPE_NAME= ?, ISSOFTDELETED=? WHERE EXECUTION_RESULT_ID=? ");

        recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());
        updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(updateRecordStmt);
    }

    /**
     * Upsert by id: a hit from the existence query means update, otherwise insert. Example: id 7
     * already in D_EXECUTION_RESULT gives one update and updated grows by 1, while a missing id 8
     * gives one insert.
     */
    private void loadRecordIntoDW (Connection conn, ExecResult record) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        
        long startTime = System.currentTimeMillis();
        try {
            s.setInt(1, record.execResultId);
            r = s.executeQuery();
            if (r.next()) {
                // Lookup time is added in each branch before the write, so write time lands only
                // in timeInserting or timeUpdating.
                timeLookingUp += System.currentTimeMillis() - startTime;
                updateRecord(conn, record);
            } else {
                timeLookingUp += System.currentTimeMillis() - startTime;
                insertRecord(conn, record);
            }
        } finally {
            // Only the result set is closed; the prepared statement stays open for the next row.
            if (r != null) r.close();
        }
    }

    private void insertRecord(Connection dw, ExecResult record) throws SQLException {
        PreparedStatement s = insertRecordStmt;
        s.setInt(1, record.execResultId);
        s.setString(2, record.name);
        s.setString(3, record.typeName);
        s.setInt(4, record.isSoftDeleted);

        long startTime = System.currentTimeMillis();
        // If execute throws, the counter and timer are not advanced and the SQLException
        // propagates up to execute.
        s.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - startTime;
    }

    private void updateRecord (Connection dw, ExecResult record) throws SQLException {
        PreparedStatement s = updateRecordStmt;
        s.setString(1, record.name);
        s.setString(2, record.typeName);
        s.setInt(3, record.isSoftDeleted);
        // The id binds last because it belongs to the WHERE clause that follows the three SET
        // values.
        s.setInt(4, record.execResultId);
        long startTime = System.currentTimeMillis();
        s.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - startTime;
    }
    
    /**
     * Mutable holder for one source row; the insert and update binds read its fields directly.
     */
    private class ExecResult {
        public int execResultId = -1;
        public String name, typeName;
        public int isSoftDeleted = 0;
        
        /**
         * Reset all variables in object to their default values
         */
        public void resetAll() {
            // All values needed to populate the D_EXECUTION_RESULT table
            this.execResultId = -1;
            name = null;
            typeName = null;
            isSoftDeleted = 0;
        }
    }
}
