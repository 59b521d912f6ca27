/*
 * Copies build results from a data mart into the ODS BUILD table, updating rows that already exist
 * and inserting the rest. execute reads BUILD_RESULTS joined with BUILDTYPE and turns each row's
 * contributor, team area, project area and classification keys into ODS dimension ids. It then
 * hands each row to processRecord, which looks up an existing BUILD_ID by fact id and project id
 * and chooses updateRecord or insertRecord. The four prepared statements are fields created by
 * execute, so the record methods work only during an execute call. Counters and timings are also
 * fields and feed the ETL log at the end.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.build.util.BuildDimension;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Holds per-run prepared statements and running counters, so one instance should not run execute
 * concurrently; the counters are never reset, so they add up across repeated execute calls.
 */
public class BuildResultBulkMove {
    
    /**
     * One hundred 365-day years in milliseconds: 1000*60*60*24 = 86,400,000 per day, times 365 is
     * 31,536,000,000, times 100 is 3,153,600,000,000; the 1000L literal keeps the product in long
     * arithmetic so it does not overflow int.
     */
    private long MAX_YEARS = (1000L * 60 * 60 * 24 * 365 * 100);

    /**
     * Rows read from the data mart, rows updated in the ODS and rows inserted into it.
     */
    private long selected, updated, inserted;
    
    /**
     * Milliseconds spent in update executes, in insert executes, and in dimension and existing-row
     * lookups.
     */
    private long timeUpdating, timeInserting, timeLookingUp;
    
    /**
     * fetchTime covers the data mart query plus every rs.next call; totalTime is the wall time of
     * the last execute.
     */
    private long fetchTime, totalTime;
    
    /**
     * Classification name resolved to the BUILD_CLASS_ID stored on every row this class writes.
     */
    private static String BUILD_CLASSIFICATION = "RTC Build";
    
    /**
     * Inserts one BUILD row with an explicit BUILD_ID; set up by execute and used by insertRecord.
     */
    private PreparedStatement insertStatement;
    /**
     * Rewrites all fifteen data columns of the row whose BUILD_ID is parameter 16.
     */
    private PreparedStatement updateStatement;
    /**
     * Finds the ODS BUILD_ID for a given data mart fact id and project id.
     */
    private PreparedStatement processStatement;
    /**
     * Reads the current highest BUILD_ID, used to number new rows.
     */
    private PreparedStatement maxIdStatement;
    
    /*
     * Used for building record processing
     */
    public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String dwSchema, String odsSchema, String dataMartSchema,
            String resourceGroupId, Log logger, ISnapshotDescriptor descriptor, Timestamp startTime,
            IInternalDataWarehouseService dwService) {
        
        // The start is logged before the connection check, so a null connection returns false with
        // no finished log and no statistics update.
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long totalTimeStart = System.currentTimeMillis();
        Statement statement = null;
        ResultSet rs = null;
        boolean recordsProcessed = true;
        
        if((dataWarehouseConnection == null) || (dataMart == null)) {
            return false;
        }
        try {
            // All four statements run against the warehouse connection in the ODS schema, while
            // only the source query uses the data mart connection.
            processStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT \"BUILD_ID\" FROM \"%s\".\"BUILD\" WHERE \"EXTERNAL_KEY1\" = ? AND \"PROJECT_ID\" = ?", odsSchema));
            maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_ID\") FROM \"%s\".\"BUILD\"", odsSchema));
            
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("INSERT INTO \"%s\".\"BUILD\" (", odsSchema));
                sb.append("\"BUILDING_TIME\", ");
                sb.append("\"BUILD_TYPE\", ");
                sb.append("\"WAITING_TIME\", ");
                sb.append("\"EXTERNAL_KEY1\", ");
                sb.append("\"REC_DATETIME\", ");
                sb.append("\"START_TIME\", ");
                sb.append("\"BUILD_STATE\", ");
                sb.append("\"ENGINE\", ");
                sb.append("\"NAME\", ");
                sb.append("\"STATUS\", ");
                sb.append("\"SOURCE_ID\", ");
                sb.append("\"TEAM_ID\", ");
                sb.append("\"PROJECT_ID\", ");
                sb.append("\"OWNER_ID\", ");
                sb.append("\"BUILD_CLASS_ID\", ");
                sb.append("\"BUILD_ID\"");
            sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Parameter positions 1 to 16 follow the column order above, and insertRecord sets
            // them in that same order.
            insertStatement = dataWarehouseConnection.prepareStatement(sb.toString());
            
            sb = new StringBuilder();
            sb.append(String.format("UPDATE \"%s\".\"BUILD\" ", odsSchema));
            sb.append("SET \"BUILDING_TIME\" = ?, ");
            sb.append("\"BUILD_TYPE\" = ?, ");
            sb.append("\"WAITING_TIME\" = ?, ");
            sb.append("\"EXTERNAL_KEY1\" = ?, ");
            sb.append("\"REC_DATETIME\" = ?, ");
            sb.append("\"START_TIME\" = ?, ");
            sb.append("\"BUILD_STATE\" = ?, ");
            sb.append("\"ENGINE\" = ?, ");
            sb.append("\"NAME\" = ?, ");
            sb.append("\"STATUS\" = ?, ");
            sb.append("\"SOURCE_ID\" = ?, ");
            sb.append("\"TEAM_ID\" = ?, ");
            sb.append("\"PROJECT_ID\" = ?, ");
            sb.append("\"OWNER_ID\" = ?, ");
            sb.append("\"BUILD_CLASS_ID\" = ? ");
            sb.append("WHERE \"BUILD_ID\" = ?");
            // Parameters 1 to 15 use the same order as the insert, so insertRecord and
            // updateRecord bind identical values except for position 16, the key in the WHERE
            // clause.
            updateStatement = dataWarehouseConnection.prepareStatement(sb.toString());

            statement = dataMart.createStatement();
            // Field descriptors supply the qualified database names used in the query, so the data
            // mart's physical table and column names are not hard-coded here.
            ITableDescriptor buildResult = descriptor.getTableDescriptor("BUILD_RESULTS");
            IFieldDescriptor factId = buildResult.getFieldDescriptor("FACT_ID");
            IFieldDescriptor timeId = buildResult.getFieldDescriptor("TIME_ID");
            IFieldDescriptor projectAreaId = buildResult.getFieldDescriptor("PROJECT_AREA_ID");
            IFieldDescriptor teamAreaId = buildResult.getFieldDescriptor("TEAM_AREA_ID");
            IFieldDescriptor buildDefnitionId = buildResult.getFieldDescriptor("BUILDTYPE_ID");
            IFieldDescriptor status = buildResult.getFieldDescriptor("BUILD_STATUS");
            IFieldDescriptor state = buildResult.getFieldDescriptor("BUILD_STATE");
            IFieldDescriptor label = buildResult.getFieldDescriptor("BUILD_LABEL");
            IFieldDescriptor creatorId = buildResult.getFieldDescriptor("BUILD_CREATOR_ID");
            IFieldDescriptor waitingTime = buildResult.getFieldDescriptor("WAITING_TIME");
            IFieldDescriptor buildTime = buildResult.getFieldDescriptor("BUILDING_TIME");
            IFieldDescriptor buildEngineId = buildResult.getFieldDescriptor("BUILD_ENGINE_ID");
            IFieldDescriptor startTimeFd = buildResult.getFieldDescriptor("TIME_ID");
            
            
            ITableDescriptor buildType = descriptor.getTableDescriptor("BUILDTYPE");
            IFieldDescriptor typeId = buildType.getFieldDescriptor("BUILDTYPE_ID");
            IFieldDescriptor typeItemId = buildType.getFieldDescriptor("BUILDTYPE_ITEMID");
            
            // Selects thirteen columns whose positions match the rs.getXxx indexes in the loop
            // below; the join maps each result's BUILDTYPE_ID to the BUILDTYPE row whose
            // BUILDTYPE_ITEMID equals it, and column 5 is that type row's own BUILDTYPE_ID.
            String query = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s, %s WHERE %s = %s",
                                                factId.getQualifiedDbName(),
                                                timeId.getQualifiedDbName(),
                                                projectAreaId.getQualifiedDbName(),
                                                teamAreaId.getQualifiedDbName(),
                                                typeId.getQualifiedDbName(),
                                                status.getQualifiedDbName(),
                                                state.getQualifiedDbName(),
                                                label.getQualifiedDbName(),
                                                creatorId.getQualifiedDbName(),
                                                waitingTime.getQualifiedDbName(),
                                                buildTime.getQualifiedDbName(),
                                                buildEngineId.getQualifiedDbName(),
                                                startTimeFd.getQualifiedDbName(),
                                                buildResult.getQualifiedDbName(),
                                                buildType.getQualifiedDbName(),
                                                buildDefnitionId.getQualifiedDbName(),
                                                typeItemId.getQualifiedDbName());
            
            // get build result records from the data mart
            long startFetch = System.currentTimeMillis();
            rs = statement.executeQuery(query);
            // Only the time spent executing the query and advancing the cursor is charged to
            // fetchTime, not the processing of each row.
            fetchTime += (System.currentTimeMillis() - startFetch);
            while(true) {
                startFetch = System.currentTimeMillis(); 
                boolean next = rs.next();
                fetchTime += (System.currentTimeMillis() - startFetch);
                if(!next) {
                    break;
                }
                selected++;
                long buildResultId = rs.getLong(1);
                long timeKey = rs.getLong(2);
                // The time key is read as epoch milliseconds and clamped by getTimestamp before it
                // becomes a Timestamp.
                Timestamp recDateTime = getTimestamp(timeKey);
                String pa = rs.getString(3);
                String ta = rs.getString(4);
                String buildDefId = rs.getString(5);
                String buildStatus = rs.getString(6);
                String buildState = rs.getString(7);
                String buildLabel = rs.getString(8);
                String buildCreator = rs.getString(9);
                long waitTime = rs.getLong(10);
                long bTime = rs.getLong(11);
                String buildEngine = rs.getString(12);
                Timestamp startBuildTime = getTimestamp(rs.getLong(13));
                
                long startLookup = System.currentTimeMillis();
                // Each dimension lookup is timed on its own and added to timeLookingUp; the
                // lookups run once per row, including the classification lookup whose argument
                // never changes.
                int creatorKey = ContributorDimension.getResourceId(dataWarehouseConnection, odsSchema, buildCreator);
                timeLookingUp += (System.currentTimeMillis() - startLookup);
                
                startLookup = System.currentTimeMillis();
                int teamAreaKey = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, odsSchema, ta);
                timeLookingUp += (System.currentTimeMillis() - startLookup);
                
                startLookup = System.currentTimeMillis();
                long paKey = ProjectAreaDimension.getProjectId(dataWarehouseConnection, pa, odsSchema);
                timeLookingUp += (System.currentTimeMillis() - startLookup);
                
                startLookup = System.currentTimeMillis();
                int buildClassId = BuildDimension.getBuildClassificationId(dataWarehouseConnection, odsSchema, BUILD_CLASSIFICATION);
                timeLookingUp += (System.currentTimeMillis() - startLookup);
                
                // resourceGroupId is passed as sourceID and becomes the SOURCE_ID column of the
                // ODS row.
                processRecord(bTime, buildDefId, buildEngine, waitTime, creatorKey, buildResultId, teamAreaKey, paKey, startBuildTime, buildState,
                        buildEngine, buildLabel, buildStatus, resourceGroupId, buildClassId, recDateTime);
            }
        } catch (Exception e) {
            // Any failure ends the loop, logs and makes the method return false; rows already
            // written before the failure are not undone here.
            logger.error(e.getMessage(), e);
            recordsProcessed = false;
        } finally {
            try {
            	// Statistics on the ODS BUILD table are refreshed whether the loop succeeded or
            	// failed, and a failure there is only logged.
            	dwService.updateStatistics(dataWarehouseConnection, odsSchema, "BUILD");
            } catch (TeamRepositoryException e) {
            	logger.error(e.getMessage(), e);           
            }
            try {
                if (rs != null)
                    rs.close();
                if (statement != null)
                    statement.close();
                // Null statements are skipped, so this also works when preparing failed partway.
                closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
            } catch (Exception e) {
                // Returning from finally makes a close failure yield false and skips the record
                // and timing logs below; if one close throws, the closes after it do not run.
                return false;
            }
            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            totalTime=(System.currentTimeMillis() - totalTimeStart);
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), recordsProcessed);
        }
        // True only when every row was processed without an exception and all resources closed.
        return recordsProcessed;
    }

    /**
     * Returns the row count summed over all execute calls on this instance, not just the latest
     * one.
     */
    public long getSelected() {
        return selected;
    }
    
    /**
     * Decides between update and insert by checking whether the ODS already has a row with
     * EXTERNAL_KEY1 equal to the fact id within the same project id.
     */
    private void processRecord(long bTime, String buildDefId, String buildId, long waitTime, int creatorKey, long buildResultId, int teamAreaKey,
            long paKey, Timestamp startBuildTime, String buildState, String buildEngine, String buildLabel, String buildStatus, String sourceID, int buildClassId, Timestamp recDateTime) throws SQLException {
        ResultSet processRS = null;
        long startLookup = System.currentTimeMillis();
        try {
            processStatement.setLong(1, buildResultId);
            processStatement.setLong(2, paKey);
            processRS = processStatement.executeQuery();
            // Minus one marks that no matching row was found, since the lookup returns at most the
            // first match.
            long buildDimensionId = -1L;
            if(processRS.next()) {
                buildDimensionId = processRS.getLong(1);
            }
            // The lookup time is recorded before the insert or update, so write time is not
            // counted as lookup time.
            timeLookingUp += (System.currentTimeMillis() - startLookup);
            if(buildDimensionId == -1L) {
                insertRecord(bTime, buildDefId, buildId, waitTime, creatorKey, buildResultId, teamAreaKey, paKey, startBuildTime, buildState,
                        buildEngine, buildLabel, buildStatus, sourceID, buildClassId, recDateTime);
            } else {
                updateRecord(buildDimensionId, bTime, buildDefId, buildId, waitTime, creatorKey, buildResultId, teamAreaKey, paKey, startBuildTime, buildState,
                        buildEngine, buildLabel, buildStatus, sourceID, buildClassId, recDateTime);
            }
        }
        finally {
            // The result set is closed even when the insert or update throws; the prepared
            // statement itself is left open for the next row.
            if(processRS != null) {
                processRS.close();
            }
        }
        
        
    }
    
    /**
     * Assigns the new row's BUILD_ID as the current maximum plus one, then binds the same values
     * the update would.
     */
    private void insertRecord(long bTime, String buildDefId, String buildId, long waitTime, int creatorKey, long buildResultId, int teamAreaKey,
            long paKey, Timestamp startBuildTime, String buildState, String buildEngine, String buildLabel, String buildStatus, String sourceID, int buildClassId, Timestamp recDateTime) throws SQLException {
        // inserting record
        ResultSet maxIdRS = null;
        long maxBuildDimId = -1L;
        long startLookup = System.currentTimeMillis();
        try {
            // MAX returns SQL NULL on an empty table and getLong reads that as 0, so the first row
            // gets BUILD_ID 1; a maximum of 41 gives 42.
            maxIdRS = maxIdStatement.executeQuery();
            if(maxIdRS.next()) {
                maxBuildDimId = maxIdRS.getLong(1);
            }
        } finally {
            if(maxIdRS != null) {
                maxIdRS.close();
            }
            timeLookingUp += (System.currentTimeMillis() - startLookup);
        }
        
        insertStatement.setLong(1, bTime);
        insertStatement.setString(2, buildDefId);
        insertStatement.setLong(3, waitTime);
        insertStatement.setLong(4, buildResultId);
        insertStatement.setTimestamp(5, recDateTime);
        insertStatement.setTimestamp(6, startBuildTime);
        insertStatement.setString(7, buildState);
        insertStatement.setString(8, buildEngine);
        insertStatement.setString(9, buildLabel);
        insertStatement.setString(10, buildStatus);
        insertStatement.setString(11, sourceID);
        insertStatement.setInt(12, teamAreaKey);
        insertStatement.setLong(13, paKey);
        insertStatement.setInt(14, creatorKey);
        insertStatement.setInt(15, buildClassId);
        // The maximum is queried again on every insert, so consecutive inserts in one run get
        // successive ids.
        insertStatement.setLong(16, maxBuildDimId+1);
        
        long startInserting = System.currentTimeMillis();
        insertStatement.execute();
        // Counters change only after execute returns, so a failed insert is neither counted nor
        // timed.
        inserted++;
        timeInserting += (System.currentTimeMillis() - startInserting);
    }
    
    /**
     * Overwrites every data column of the existing row found by processRecord, keeping only its
     * BUILD_ID.
     */
    private void updateRecord(long buildDimensionId, long bTime, String buildDefId, String buildId, long waitTime, int creatorKey, long buildResultId, int teamAreaKey,
            long paKey, Timestamp startBuildTime, String buildState, String buildEngine, String buildLabel, String buildStatus, String sourceID, int buildClassId, Timestamp recDateTime) throws SQLException {
        updateStatement.setLong(1, bTime);
        updateStatement.setString(2, buildDefId);
        updateStatement.setLong(3, waitTime);
        updateStatement.setLong(4, buildResultId);
        updateStatement.setTimestamp(5, recDateTime);
        updateStatement.setTimestamp(6, startBuildTime);
        updateStatement.setString(7, buildState);
        updateStatement.setString(8, buildEngine);
        updateStatement.setString(9, buildLabel);
        updateStatement.setString(10, buildStatus);
        updateStatement.setString(11, sourceID);
        updateStatement.setInt(12, teamAreaKey);
        updateStatement.setLong(13, paKey);
        updateStatement.setInt(14, creatorKey);
        updateStatement.setInt(15, buildClassId);
        // The key found by processRecord selects the row; parameter 4 still rewrites EXTERNAL_KEY1
        // with the same fact id it was matched on.
        updateStatement.setLong(16, buildDimensionId);
        
        long startUpdating = System.currentTimeMillis();
        updateStatement.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - startUpdating);
    }
    
    /**
     * Clamps a millisecond value into a range before building the Timestamp, so bad keys do not
     * make out-of-range dates.
     */
    private Timestamp getTimestamp (long time) throws SQLException {
        // Negative values become 0, the Java epoch, so -5 becomes 1970-01-01T00:00:00 UTC.
        if( time < 0L ) {
            time = 0L;
        }
        else {
            // The upper bound moves with the clock, so a value more than about a hundred years
            // past the current time is cut to exactly now plus MAX_YEARS.
            long max = System.currentTimeMillis() + MAX_YEARS;
            if( time > max )
                time = max;
        }
        return new Timestamp(time);
    }
    
    
    /**
     * Closes each non-null statement in order; an exception from one close stops the loop and is
     * passed to the caller.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for(PreparedStatement s: statements) {
            if(s != null) s.close();
        }
    }
    

}
