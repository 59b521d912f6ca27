/*
 * Copies test case states from the ODS TESTCASE_STATE table into the warehouse D_TESTCASE_STATE
 * dimension, adding only states whose ID is not already there. execute reads every source row
 * through a plain statement and prepares the lookup and insert statements once. It then fills one
 * reused TestCaseState holder per row and hands it to loadRecordIntoDW, which looks the ID up and
 * calls insertRecord only when nothing matches. Row counters and millisecond timings build up in
 * fields across these calls and are logged at the end. Target table statistics are refreshed
 * whether or not the load failed.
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

public class TestCaseStateDimension implements IStarETLBuild {

    /**
     * Created by prepareStatements and reused for every row by loadRecordIntoDW and insertRecord,
     * so they must be prepared before the row loop starts.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    
    private String dwSchemaName;

    /**
     * selected counts source rows read, inserted counts new dimension rows, and updated counts
     * rows that already existed, which this class only counts and never rewrites.
     */
    private long selected;
    private long updated;
    private long inserted;
    
    /**
     * Elapsed milliseconds summed over all rows; lookup time is added before any insert starts, so
     * each phase is timed apart.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName, String calmSchemaName, String dwSchemaName,
            Log logger,String dbVendor, IInternalDataWarehouseService dwService) {
        
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        
        boolean succeeded = true;

        Statement s = null;
        ResultSet r = null;

        // Kept in a field because prepareStatements builds the target table names from it.
        this.dwSchemaName = dwSchemaName;
        
        // One holder serves every row; resetAll clears the previous row's values before the new
        // ones are read.
        TestCaseState obj = new TestCaseState();

        try {
            s = dataWarehouseConnection.createStatement();
            
            // The query has no WHERE clause, so each run visits every source state, including
            // soft-deleted ones.
            StringBuilder query = new StringBuilder("SELECT")
            .append(" TESTCASE_STATE_ID, NAME, TEST_STATUS_ID, ISSOFTDELETED")
            .append(" FROM ").append(odsSchemaName).append(".TESTCASE_STATE ");
            
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(query.toString());
            fetchTime += System.currentTimeMillis()-startFetch;

            prepareStatements(dataWarehouseConnection);
            
            // Each next() call is timed on its own so that cursor fetching is counted in
            // fetchTime, not in lookup or insert time.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean done = r.next();
                fetchTime  += System.currentTimeMillis()-startFetch;
                if(!done) {
                    break;
                }
                obj.resetAll();
                obj.stateId  = r.getInt("TESTCASE_STATE_ID");
                obj.name = r.getString("NAME");
                
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, obj);
            }
            
            

        } catch (SQLException e) {
            // Any SQL error stops the remaining rows; this method does no rollback, so rows
            // already inserted stay.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            //Update statistics after the table is processed
            try {
                // Placed in finally so statistics are refreshed even after a failed load; a
                // failure here is only logged and does not change succeeded.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTCASE_STATE");
            } catch( TeamRepositoryException e) {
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
            } catch (SQLException f) {
                // A failure while closing marks the run as failed but is not logged.
                succeeded = false;
            } finally {
                // The inner finally makes sure the counts and timings are logged even when closing
                // throws.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime ;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }

        }

        return succeeded;
    }
    
    /**
     * Builds a lookup by STATE_ID and a two-column insert against the warehouse schema saved by
     * execute.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        
        StringBuilder recExistsSb = new StringBuilder("SELECT STATE_ID  FROM ").append(dwSchemaName)
                                    .append(".D_TESTCASE_STATE")
                                    .append(" WHERE STATE_ID= ? ");
        
        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)                    
                                    .append(".D_TESTCASE_STATE")
                                    .append(" (")
                                    .append("STATE_ID, NAME ")
                                    .append(") VALUES (?, ?)");
        
        recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());

    }
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
    }
    /**
     * Inserts the state when its ID is missing; a state that is already present only raises
     * updated, so a renamed state keeps its old NAME.
     */
    private void loadRecordIntoDW(Connection conn, TestCaseState record) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        long startTime = System.currentTimeMillis();
        try {
            s.setInt(1, record.stateId);
            r = s.executeQuery();
            if (!r.next()) {
                timeLookingUp += System.currentTimeMillis() - startTime;
                insertRecord(conn, record);
            } else {
                //Existing states are only counted, not updated
                timeLookingUp += System.currentTimeMillis() - startTime;
                updated++;
            }
        } finally {
            // Only the per-row result set is closed here; the prepared statement stays open for
            // the next row.
            if (r != null) {
                r.close();
            }
        }

    } 
    
    private void insertRecord(Connection dw, TestCaseState record) throws SQLException {

        // Reuses the shared prepared statement, setting both parameters again on each call.
        PreparedStatement s = insertRecordStmt;
        s.setInt(1, record.stateId);
        s.setString(2, record.name);
        
        long startTime = System.currentTimeMillis();
        s.execute();
        inserted++;
        timeInserting  += System.currentTimeMillis() - startTime; 
    }

    
    /**
     * Holds one source row while it is loaded; stateId starts at -1 and is set back to -1 by
     * resetAll.
     */
    private class TestCaseState {
        public int stateId = -1;
        public String name;
                
        public void resetAll() {
            stateId = -1;
            name = null;
        }
        
    }
}
