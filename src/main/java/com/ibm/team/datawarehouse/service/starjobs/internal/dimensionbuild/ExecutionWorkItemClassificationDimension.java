/*
 * Copies execution work item classifications, each an id and a name, from the ODS table
 * EXECWORKITEM_CLASSIFICATION into the warehouse dimension D_EXECWORKITEM_CLASSIFICATION. execute
 * reads every source row, prepares the lookup, insert and update statements once, and passes each
 * row to loadRecordIntoDW, which updates the dimension row when the id is already present and
 * inserts it otherwise. The statements, schema name, counters and timers live in instance fields
 * shared by these methods; prepareStatements has to run before the first row and closeStatements
 * after the last. The counters and timers are logged when execute ends.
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

public class ExecutionWorkItemClassificationDimension implements IStarETLBuild {
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;

    /**
     * Set by execute before prepareStatements reads it to qualify the dimension table name.
     */
    private String dwSchemaName;
    //Statistics
    private long selected, updated, inserted, timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

    public ExecutionWorkItemClassificationDimension() {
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

        // A single holder is refilled for each row after resetAll, so fields never carry over
        // between rows.
        ExecWorkItemClassification obj = new ExecWorkItemClassification();
        try {
            s = dataWarehouseConnection.createStatement();
            // No join or filter, so every source classification row is selected.
            query = new StringBuilder("SELECT EXECWORKIT_CLASS_ID, NAME")
                        .append(" FROM ").append(odsSchemaName).append(".EXECWORKITEM_CLASSIFICATION");

            long queryStartTime = System.currentTimeMillis();
            r = s.executeQuery(query.toString());
            // fetchTime covers this query plus each r.next() below, kept separate from lookup and
            // write time.
            fetchTime += System.currentTimeMillis() - queryStartTime;
            prepareStatements(dataWarehouseConnection);
            while (true) {
                queryStartTime = System.currentTimeMillis();
                boolean hasRecord = r.next();
                fetchTime += System.currentTimeMillis() - queryStartTime;

                if (!hasRecord) break;
                obj.resetAll();
                // getInt returns 0 for a SQL NULL, so a NULL id would be looked up and written as
                // 0.
                obj.execWIClassId = r.getInt("EXECWORKIT_CLASS_ID");
                obj.name = r.getString("NAME");
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, obj);
            }
        } catch (SQLException se) {
            // A SQL failure from the query or any row stops the loop there and turns the result to
            // false.
            logger.error(se.getMessage(), se);
            succeeded = false;
        } finally {
            try {
                // Always attempted, even after a failed load; its own failure is logged but does
                // not affect the returned result.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_EXECWORKITEM_CLASSIFICATION");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) r.close();
                if (s != null) s.close();
                closeStatements();
            } catch(SQLException se){
                // A close failure forces a false result; the nested finally still logs counts,
                // times and the outcome before the method returns.
                succeeded = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                // Measured from the start of execute, so it includes the statistics update and the
                // closing of statements.
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        return succeeded;
    }

    private void prepareStatements(Connection conn) throws SQLException {
        StringBuilder recExistsSb = new StringBuilder("SELECT EXECWORKIT_CLASS_ID ")
                                .append(" FROM ").append(dwSchemaName).append(".D_EXECWORKITEM_CLASSIFICATION")
                                .append(" WHERE EXECWORKIT_CLASS_ID= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".D_EXECWORKITEM_CLASSIFICATION (")
                                .append("EXECWORKIT_CLASS_ID, NAME ").append(") VALUES (?, ?)");

        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_EXECWORKITEM_CLASSIFICATION ")
                                .append("SET NAME = ? WHERE EXECWORKIT_CLASS_ID=? ");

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
     * Existence check by id decides the write: a returned row means update, none means insert.
     * Example: with id 3 already in the dimension, a source row with id 3 and a new name updates
     * NAME and adds 1 to updated.
     */
    private void loadRecordIntoDW (Connection conn, ExecWorkItemClassification record) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        
        long startTime = System.currentTimeMillis();
        try {
            s.setInt(1, record.execWIClassId);
            r = s.executeQuery();
            if (r.next()) {
                // Lookup time is recorded before the write in both branches so inserts and updates
                // are timed on their own.
                timeLookingUp += System.currentTimeMillis() - startTime;
                updateRecord(conn, record);
            } else {
                timeLookingUp += System.currentTimeMillis() - startTime;
                insertRecord(conn, record);
            }
        } finally {
            // The result set is closed after each row, but recExistsStmt is reused until
            // closeStatements.
            if (r != null) r.close();
        }
    }

    private void insertRecord(Connection dw, ExecWorkItemClassification record) throws SQLException {
        PreparedStatement s = insertRecordStmt;
        s.setInt(1, record.execWIClassId);
        s.setString(2, record.name);

        long startTime = System.currentTimeMillis();
        // Counter and timer advance only after a successful execute; a thrown SQLException goes up
        // to execute.
        s.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - startTime;
    }

    private void updateRecord (Connection dw, ExecWorkItemClassification record) throws SQLException {
        PreparedStatement s = updateRecordStmt;
        s.setString(1, record.name);
        // The id is the second parameter because the WHERE clause comes after the single SET
        // value.
        s.setInt(2, record.execWIClassId);
        long startTime = System.currentTimeMillis();
        s.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - startTime;
    }
    
    /**
     * Holder for one source row, read directly by insertRecord and updateRecord when binding
     * parameters.
     */
    private class ExecWorkItemClassification {
        public int execWIClassId = -1;
        public String name;
        
        /**
         * Reset all variables in object to their default values
         */
        public void resetAll() {
            // All values needed to populate the D_EXECWORKITEM_CLASSIFICATION table
            this.execWIClassId = -1;
            name = null;
        }
    }
}
