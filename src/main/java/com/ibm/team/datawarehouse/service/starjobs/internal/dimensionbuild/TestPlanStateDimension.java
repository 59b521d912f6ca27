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
 * The ETL build job for the dimension D_TESTPLAN_STATE
 */
public class TestPlanStateDimension implements IStarETLBuild {

    //all the PreparedStatements we will use
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;

    private String dwSchemaName;

    /**
     * Kept so the source query can be built from the schema given to this run.
     */
    private String odsSchemaName = null;


    //metrics
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String, java.lang.String, java.lang.String, org.apache.commons.logging.Log, java.lang.String, com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger,
            String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean result = true;

        Statement st=null;
        ResultSet rs=null;
        this.odsSchemaName = odsSchemaName;
        this.dwSchemaName = dwSchemaName;
        // A single record object is reused for every row and cleared before each value is read in.
        TestPlanState oTestPlanState = new TestPlanState();
        try {
            st = dataWarehouseConnection.createStatement();

            // UPPER is applied before DISTINCT, so states that differ only in case come back as
            // one row. NULL states are excluded.
            String query = new StringBuilder("SELECT DISTINCT UPPER(TESTPLAN_STATE) AS TESTPLAN_STATE FROM ")
            .append(this.odsSchemaName).append(".TESTPLAN  where TESTPLAN_STATE is not null ").toString();

            long start = System.currentTimeMillis();
            rs = st.executeQuery(query);
            // The fetch metric includes running the query, not just reading rows.
            fetchTime= fetchTime + (System.currentTimeMillis() - start);

            // Must follow the assignment of dwSchemaName above, because the statement SQL is built
            // from it.
            prepareStatements(dataWarehouseConnection);
            //get a new IdHolder
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            //load the result of the query into a test plan state record
            while(true){
                start = System.currentTimeMillis();
                boolean hasRS = rs.next();
                fetchTime= fetchTime + (System.currentTimeMillis() - start);
                if(!hasRS){
                    break;
                }
                oTestPlanState.resetAll();

                // The value passed through extractStr is used as-is for both the lookup and the
                // insert, so both must see the same string.
                oTestPlanState.testPlanState = ETLUtil.extractStr(rs.getString("TESTPLAN_STATE"));
                // Every selected row goes on to the lookup. There is no blank filter and no
                // ignored counter here.
                selected++;
                //load the rs into DW
                loadRecordIntoDW(dataWarehouseConnection,oTestPlanState,idHolder);
            }
        } catch (SQLException e) {
            // The first SQL error ends the loop and marks the build failed. Statistics and cleanup
            // still run below.
            logger.error(e.getMessage(), e);
            result = false;
        } finally {

            try{
                //now add the metrics for this dimension
                dwService.updateStatistics(dataWarehouseConnection,dwSchemaName, "D_TESTPLAN_STATE");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(),e);
            }

            try {
                if(rs!=null){
                    rs.close();
                }
                if(st!=null){
                    st.close();
                }
                closeStatements();
            } catch (SQLException e) {
                // A close failure is not logged, but the inner finally still reports the build as
                // finished with false.
                result = false;
                return result;

            }finally{
                // Names that already exist are not counted anywhere, so selected can exceed
                // inserted.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), result);
            }
        }
        return result;
    }

    /**
     * prepare the statments we will use in this ETL job
     * @param conn - the <code>Connection</code> to the data warehouse to prepare the statments against
     * @throws SQLException - if there is a problem creating the prepared statements.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        //does record already exist check query
        StringBuilder recExistsSb = new StringBuilder( new StringBuilder("SELECT STATE_ID  FROM ").append(this.dwSchemaName)
                .append(".D_TESTPLAN_STATE WHERE NAME= ? ")
                .toString());
        //insert into dw query
        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(this.dwSchemaName).append(".D_TESTPLAN_STATE (")
        .append(" STATE_ID, NAME ").append(") VALUES (?, ? )");

        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(this.dwSchemaName).append(".D_TESTPLAN_STATE ")
        .append("SET NAME = ? " + " WHERE STATE_ID=? ");
        //create prepared statements from the StringBuilders
        this.recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        this.insertRecordStmt = conn.prepareStatement(insDWSb.toString());
        this.updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
    }

    /**
     * closes all statements that this job uses
     * @throws SQLException if a problem occurs
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(this.recExistsStmt);
        ETLUtil.closeStatement(this.insertRecordStmt);
        ETLUtil.closeStatement(this.updateRecordStmt);
    }

    /**
     * loads a test plan state record into the DW
     * @param conn - the <code>Connection</code> to the DW
     * @param record - the record to add
     * @param idHolder - holds the next id to use for new records
     * @throws SQLException - if a problem with the SQL DB
     */
    private void loadRecordIntoDW(Connection conn, TestPlanState record, ETLUtil.IdHolder idHolder) throws SQLException {
        PreparedStatement stmt = recExistsStmt;
        ResultSet rs = null;
        boolean exists = false;
        long start = System.currentTimeMillis();
        try {
            stmt.setString(1, record.testPlanState);
            rs = stmt.executeQuery();
            // Lookup time is added in exactly one of the two branches.
            if (rs.next()){
                exists=true;
                timeLookingUp += (System.currentTimeMillis() - start);
            }

            //if the record exists, don't do anything - no need to update existing records
            if (!exists){
                timeLookingUp += (System.currentTimeMillis() - start);
                insertRecord(conn,record,idHolder);
            }
        } finally {
            if(rs!=null){
                rs.close();
            }
        }
    }

    /**
     * adds a test plan state record to the dw
     * @param dw - the <code>Connection</code> to the dw
     * @param record - the record to add
     * @param idHolder - holds the next id to use for new records
     * @throws SQLException - if a problem with the sql db
     */
    private void insertRecord(Connection dw,
                        TestPlanState record,ETLUtil.IdHolder idHolder) throws SQLException {
        long start;
        PreparedStatement stmt = insertRecordStmt;
        start=System.currentTimeMillis();
        int idx = 1;

        // The time taken to generate the id counts as lookup time, not insert time.
        int testPlanStateId = ETLUtil.generateId(dw,"STATE_ID", "D_TESTPLAN_STATE", this.dwSchemaName, 1, idHolder);

        timeLookingUp += (System.currentTimeMillis() - start);

        stmt.setInt(idx++, testPlanStateId);
        stmt.setString(idx++, record.testPlanState);

        start=System.currentTimeMillis();
        stmt.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - start);
    }

    /**
     * holds the relevant information from a row of the query result
     */
    private class TestPlanState{
        /**
         * Holds the state name for the current row.
         */
        public String testPlanState;

        public void resetAll(){
            testPlanState=null;
        }
    }
}
