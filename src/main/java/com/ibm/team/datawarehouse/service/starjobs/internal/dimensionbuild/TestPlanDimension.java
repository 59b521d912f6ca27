/*
 * Synchronizes the warehouse D_TESTPLAN dimension with the ODS TESTPLAN table by updating plans
 * that already exist and inserting the rest. execute reads all source plans with a plain statement
 * and prepares the lookup, insert and update statements once. It then fills a reused TestPlan
 * holder for each row and passes it to loadRecordIntoDW, which picks updateRecord or insertRecord
 * depending on whether the ID is found. Counters and millisecond timings build up in fields and
 * are logged at the end. Statistics on D_TESTPLAN are refreshed in a finally block, so they run
 * after success or failure.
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

public class TestPlanDimension  implements IStarETLBuild {
    

    /**
     * Prepared once per run by prepareStatements and shared by the per-row load, insert and update
     * methods.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    
    private String dwSchemaName;
    private String odsSchemaName = null;

    /**
     * selected counts source rows, inserted counts new plans and updated counts existing plans
     * that were rewritten.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName, String calmSchemaName, String dwSchemaName,
            Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        
        boolean succeeded = true;

        Statement s = null;
        ResultSet r = null;

        // Schema names are kept in fields because prepareStatements and the source query build
        // table names from them.
        this.odsSchemaName = odsSchemaName;
        this.dwSchemaName = dwSchemaName;
        
        // A single holder is reused for every row; resetAll clears it first so no value carries
        // over from the previous plan.
        TestPlan oTestPlan = new TestPlan();

        try {
            s = dataWarehouseConnection.createStatement();

            // TYPE_NAME is not selected, so typename stays null after resetAll and both insert and
            // update write null into TYPE_NAME.
            StringBuilder query = new StringBuilder("SELECT TESTPLAN_ID, NAME, ISSOFTDELETED").append(" FROM ")
            .append(this.odsSchemaName)
            .append(" .TESTPLAN ");
            
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(query.toString());
            fetchTime += System.currentTimeMillis()-startFetch;

            prepareStatements(dataWarehouseConnection);
            
            
            // next() is timed by itself so that cursor fetching goes into fetchTime rather than
            // lookup time.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean done = r.next();
                fetchTime  += System.currentTimeMillis()-startFetch;
                if(!done) {
                    break;
                }
                
                oTestPlan.resetAll();
                oTestPlan.testPlanId = r.getInt("TESTPLAN_ID");
                oTestPlan.name = r.getString("NAME");
                // ISSOFTDELETED is copied as an int; JDBC getInt gives 0 for a SQL NULL, which
                // matches the holder's default.
                oTestPlan.isSoftDeleted = r.getInt("ISSOFTDELETED");
                
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, oTestPlan);
            }


        } catch (SQLException e) {
            // An SQL error stops the remaining rows; rows already written stay, since this method
            // does no rollback.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {

            //Update statistics after the table is processed
            try {
                // Runs even after a failed load; a failure here is only logged and leaves
                // succeeded unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTPLAN");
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
                // A close failure marks the run as failed without logging it; the inner finally
                // still logs counts and times.
                succeeded = false;
            }  finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime ;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }

        return succeeded;
    }
    
    private void prepareStatements(Connection conn) throws SQLException {
        
        StringBuilder recExistsSb = new StringBuilder("SELECT TESTPLAN_ID  FROM ").append(dwSchemaName)
                                    .append(".D_TESTPLAN")
                                    .append(" WHERE TESTPLAN_ID= ? ");
        
        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)                    
                                    .append(".D_TESTPLAN")
                                    .append(" (")
                                    .append(" TESTPLAN_ID, NAME, TYPE_NAME, ISSOFTDELETED " )
                                    .append(") VALUES (?,?,?,?)");
        
        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName)
                                    .append(".D_TESTPLAN ")
                                    .append("SET NAME = ? ,TYPE_NAME =?, ISSOFTDELETED=? WHERE TESTPLAN_ID=? ");
        // All three statements are prepared together, so a failure partway through leaves later
        // fields null when closeStatements runs.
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
     * For example, if plan ID 7 is found, updateRecord overwrites its NAME, TYPE_NAME and
     * ISSOFTDELETED and updated becomes one higher; if it is not found, a new row is inserted and
     * inserted grows instead.
     */
    private void loadRecordIntoDW(Connection conn, TestPlan record) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
        long startTime = System.currentTimeMillis();
        try {
            
            s.setInt(1, record.testPlanId);
            r = s.executeQuery();
            // Lookup time is recorded before the write on both branches, so update and insert
            // durations are counted separately.
            if (r.next()) {
                timeLookingUp += System.currentTimeMillis() - startTime;
                updateRecord(conn, record);
            } else {
                timeLookingUp += System.currentTimeMillis() - startTime;
                insertRecord(conn, record);
            }
        } finally {
            // Only the per-row result set is closed; the shared prepared statement stays open for
            // the next plan.
            if (r != null) {
                r.close();
            }
        }

    } 
    
    private void insertRecord(Connection dw, TestPlan record) throws SQLException {
        PreparedStatement s = insertRecordStmt;
        s.setInt(1, record.testPlanId);
        s.setString(2, record.name);
        s.setString(3, record.typename);
        s.setInt(4, record.isSoftDeleted);
        
        long startTime = System.currentTimeMillis();
        s.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - startTime; 
    }
    
    /**
     * Parameters are bound in SET order with the key last, because TESTPLAN_ID appears in the
     * WHERE clause after the three SET columns.
     */
    private void updateRecord(Connection dw, TestPlan record) throws SQLException {
        PreparedStatement s = updateRecordStmt;
        s.setString(1, record.name);
        s.setString(2, record.typename);
        s.setInt(3, record.isSoftDeleted);
        s.setInt(4, record.testPlanId);

        long startTime = System.currentTimeMillis();
        s.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - startTime; 
    }


    /**
     * Carries one source plan through the load; resetAll sets testPlanId to -1, but each loop pass
     * overwrites it from the result set.
     */
    private class TestPlan {
        public int testPlanId ;
        public String name;
        public String typename;
        public int isSoftDeleted = 0;
        
        public void resetAll() {
            testPlanId = -1;
            name = null;
            typename = null;
            isSoftDeleted = 0;
        }
        
    }

}
