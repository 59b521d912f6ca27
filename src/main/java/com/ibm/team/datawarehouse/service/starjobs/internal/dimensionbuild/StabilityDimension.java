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
 * The ETL build job for the dimension D_STABILITY
 */
public class StabilityDimension implements IStarETLBuild {

    //all the PreparedStatements we will use
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;



    private String dwSchemaName;

    //metrics
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;
    private long timeInserting;
    private long timeUpdating;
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

        // Elapsed times below accumulate into instance fields that execute never resets, so each
        // figure covers every run made on this instance.
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean result = true;

        Statement st=null;
        ResultSet rs=null;


        // Must be set before prepareStatements, because the lookup and insert SQL are built from
        // this field.
        this.dwSchemaName = dwSchemaName;
        RequirementStability oRequirementStability = new RequirementStability();


        try {
            st = dataWarehouseConnection.createStatement();

            // UPPER is applied before DISTINCT, so source values that differ only in case, such as
            // "high" and "High", come back as one row.
            String query = new StringBuilder("SELECT DISTINCT UPPER(STABILITY) AS STABILITY FROM ")
            .append(odsSchemaName).append(".REQUIREMENT where STABILITY is not null ").toString();

            long start = System.currentTimeMillis();

            rs = st.executeQuery(query);
            // The fetch metric includes running the query, not just reading rows.
            fetchTime= fetchTime + (System.currentTimeMillis() - start);

            // Prepared only after the source query succeeds. If that query throws, cleanup still
            // calls closeStatements on these fields.
            prepareStatements(dataWarehouseConnection);

            //holds the next value for the STABILITY_ID
            ETLUtil.IdHolder idHolder=new ETLUtil.IdHolder();

            //load the result of the query into a requirement stability record
            while(true){
                //start timing the fetch
                start = System.currentTimeMillis();
                boolean hasRS = rs.next();

                //add to fetch time metric
                fetchTime= fetchTime + (System.currentTimeMillis() - start);

                if(!hasRS){
                    break;
                }
                // A single record object is reused for every row, so it is cleared before the next
                // value is read in.
                oRequirementStability.resetAll();

                oRequirementStability.name = rs.getString("STABILITY");
                // The stored and looked-up NAME is this converted form, not the raw upper-cased
                // value, so the lookup and the insert must both use it.
                oRequirementStability.name = ETLUtil.convertToCamelCase(oRequirementStability.name);
                // Counted before filtering. A run that finishes cleanly ends with selected =
                // inserted + updated + ignored.
                selected++;
                //load the rs into DW
                if (oRequirementStability.name != null && oRequirementStability.name.trim().length() > 0){
                    loadRecordIntoDW(dataWarehouseConnection,oRequirementStability,idHolder);
                }else{
                    // The query already drops NULLs, so this catches blank values or a conversion
                    // that yields nothing.
                    ignored++;
                }
            }
        } catch (SQLException e) {
            // The first SQL error ends the loop. Rows already inserted are not undone here.
            logger.error(e.getMessage(), e);
            result = false;
        } finally {
            try{
                //now add the metrics for this dimension
                dwService.updateStatistics(dataWarehouseConnection,dwSchemaName, "D_STABILITY");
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
                // A close failure is not logged, but the inner finally still runs first and
                // reports the build as finished with false.
                result = false;
                return result;

            }finally{
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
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
        StringBuilder recExistsSb = new StringBuilder( new StringBuilder("SELECT STABILITY_ID  FROM ").append(this.dwSchemaName)
                .append(".D_STABILITY WHERE NAME= ? ")
                .toString());
        //insert into dw query
        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(this.dwSchemaName).append(".D_STABILITY (")
        .append("STABILITY_ID, NAME ").append(") VALUES (?, ?)");

        //create prepared statements from the StringBuilders
        this.recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        this.insertRecordStmt = conn.prepareStatement(insDWSb.toString());
    }

    /**
     * closes all statements that this job uses
     * @throws SQLException if a problem occurs
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(this.recExistsStmt);
        ETLUtil.closeStatement(this.insertRecordStmt);
    }

    /**
     * loads a stability record into the DW
     * @param conn - the <code>Connection</code> to the DW
     * @param record - the record to add
     * @param idHolder - holds the next id to use for new records
     * @throws SQLException - if a problem with the SQL DB
     */
    private void loadRecordIntoDW(Connection conn, RequirementStability record,ETLUtil.IdHolder idHolder) throws SQLException {
        // Existing rows are never changed. A name that is already present only increments the
        // updated counter.
        PreparedStatement stmt = recExistsStmt;
        ResultSet rs = null;
        boolean exists = false;
        long start = System.currentTimeMillis();
        try {

            stmt.setString(1, record.name);
            rs = stmt.executeQuery();
            if (rs.next()){
                exists=true;
                // Lookup time is added in exactly one of the two branches, so each call adds it
                // once.
                timeLookingUp += (System.currentTimeMillis() - start);
            }

            //if the record exists, don't do anything - no need to update existing records
            if (!exists){
                timeLookingUp += (System.currentTimeMillis() - start);
                insertRecord(conn,record,idHolder);
            }else{
                updated++;
            }
        } finally {
            if(rs!=null){
                rs.close();
            }
        }
    }

    /**
     * adds a requirement stability record to the dw
     * @param dw - the <code>Connection</code> to the dw
     * @param record - the record to add
     * @param idHolder - holds the next id to use for new records
     * @throws SQLException - if a problem with the sql db
     */
    private void insertRecord(Connection dw,
            RequirementStability record, ETLUtil.IdHolder idHolder) throws SQLException {
        long start;
        PreparedStatement stmt = insertRecordStmt;

        start = System.currentTimeMillis();

        int idx =1;
        // The time taken to generate the id counts as lookup time, not insert time.
        int id = ETLUtil.generateId(dw,"STABILITY_ID", "D_STABILITY", this.dwSchemaName, 1, idHolder);
        timeLookingUp += (System.currentTimeMillis() - start);


        stmt.setInt(idx++, id);
        stmt.setString(idx++, record.name);

        start = System.currentTimeMillis();
        stmt.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - start);
    }

    /**
     * holds the relevant information from a row of the query result
     */
    private class RequirementStability{
        /**
         * Holds the converted stability name for the current row.
         */
        public String name;

        public void resetAll(){
            name=null;
        }
    }
}
