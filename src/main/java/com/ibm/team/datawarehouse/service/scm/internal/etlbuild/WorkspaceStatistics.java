package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;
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
 * <p>Builds the F_FILE_STREAM_METRICS table from the records of the
 * Statistics staging table.</p>
 */
public class WorkspaceStatistics {

    /**
     * These counters are never reset in execute. Repeated calls on the same instance add to the
     * previous totals.
     */
    private long selected;
    private long updated;
    private long inserted; // number of records inserted into our statistics table
    private long ignored;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime; // time spent reading from the Statistics staging table
    private long totalTime; // total time running this build
    private static String FILE_CLASS_NAME = "RTC File Stream"; //$NON-NLS-1$
  
    /**
     * These statements are prepared in execute and shared with processRecord, insertRecord and
     * updateRecord. They are closed at the end of execute, so those methods are valid only during
     * a run.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    /**
     * The entry point for this ETL module.
     * 
     * @param dataWarehouseConnection    Connection to the output database.
     * @param rds                        Connection to the RTC Reporting Data Source.
     * @param ODSSchemaName              The name of the ODS schema.
     * @param CALMSchemaName             The name of the CALM schema.
     * @param DWSchemaName               The name of the data warehouse schema.
     * @param dataMartSchemaName         Schema where the staging table is
     * @param resourceGroupId            The Item ID of the Resource Group.
     * @param modifiedSince              Value matched against the staging table's modifiedsince column
     * @param logger                     The logger used for diagnostic output.
     * @param dbVendor                   The database vendor name
     * @param dwService                  The data warehouse service to be used for updating database statistics
     * @return                           <code>true</code> if this build succeeded.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection rds
            , String ODSSchemaName, String CALMSchemaName, String DWSchemaName
            , String dataMartSchemaName
            , String resourceGroupId, String modifiedSince
            , Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName()); // log start

        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        // The start was already logged, but a missing connection returns at once, with no finish
        // log and no statistics update.
        if (dataWarehouseConnection == null || rds == null) {
            succeeded = false;
            return false;
        }

        // Determine if the vendor is Oracle
        boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;  //$NON-NLS-1$

        Statement s = null;
        XdcResultSet r = null;
        try {

            // SQL Statements to process our records.
            processStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT \"FSTREAM_METRICS_ID\" FROM \"%s\".\"F_FILE_STREAM_METRICS\" WHERE \"DATE_ID\" = ? AND \"FILE_STREAM_ID\" = ? AND \"COMPONENT_ID\" = ?",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            DWSchemaName)
            );
            // A new row's ID is MAX(FSTREAM_METRICS_ID) + 1, read again before every insert. On an
            // empty table MAX yields SQL NULL, which getLong reads as 0, so the first row gets ID
            // 1. With a maximum of 41 the next row gets 42.
            maxIdStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT MAX(\"FSTREAM_METRICS_ID\") FROM \"%s\".\"F_FILE_STREAM_METRICS\"",  //$NON-NLS-1$
                            DWSchemaName)
            );
            insertStatement = dataWarehouseConnection.prepareStatement(
                  String.format("INSERT INTO \"%s\".\"F_FILE_STREAM_METRICS\" (",  //$NON-NLS-1$
                          DWSchemaName)
                + "\"DATE_ID\", "  //$NON-NLS-1$
                + "\"PROJECT_ID\", "  //$NON-NLS-1$
                + "\"TEAM_ID\", "  //$NON-NLS-1$
                + "\"FILE_STREAM_ID\", "  //$NON-NLS-1$
                + "\"COMPONENT_ID\", "  //$NON-NLS-1$
                + "\"FILE_STREAM_CLASS_ID\", "  //$NON-NLS-1$
                + "\"TOTALS_CONTENT_COMPRESSED_SUM\", "  //$NON-NLS-1$
                + "\"EXTERNAL_KEY1\", "  //$NON-NLS-1$
                + "\"TOTALS_ITEM_COUNT\", "  //$NON-NLS-1$
                + "\"TOTALS_CONTENT_UNCOMPRESSE_SUM\", "  //$NON-NLS-1$
                + "\"SOURCE_ID\", "  //$NON-NLS-1$
                + "\"REC_DATETIME\", "  //$NON-NLS-1$
                + "\"FSTREAM_METRICS_ID\""  //$NON-NLS-1$
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" //$NON-NLS-1$
            );
            updateStatement = dataWarehouseConnection.prepareStatement(
                  String.format("UPDATE \"%s\".\"F_FILE_STREAM_METRICS\" ",  //$NON-NLS-1$
                          DWSchemaName)
                + "SET \"DATE_ID\" = ?, "  //$NON-NLS-1$
                + "\"PROJECT_ID\" = ?, "  //$NON-NLS-1$
                + "\"TEAM_ID\" = ?, "  //$NON-NLS-1$
                + "\"FILE_STREAM_ID\" = ?, "  //$NON-NLS-1$
                + "\"COMPONENT_ID\" = ?, "  //$NON-NLS-1$
                + "\"FILE_STREAM_CLASS_ID\" = ?, "  //$NON-NLS-1$
                + "\"TOTALS_CONTENT_COMPRESSED_SUM\" = ?, "  //$NON-NLS-1$
                + "\"EXTERNAL_KEY1\" = ?, "  //$NON-NLS-1$
                + "\"TOTALS_ITEM_COUNT\" = ?, "  //$NON-NLS-1$
                + "\"TOTALS_CONTENT_UNCOMPRESSE_SUM\" = ?, "  //$NON-NLS-1$
                + "\"SOURCE_ID\" = ?, "  //$NON-NLS-1$
                + "\"REC_DATETIME\" = ? "  //$NON-NLS-1$
                + "WHERE \"FSTREAM_METRICS_ID\" = ?" //$NON-NLS-1$
           );

            // Fetch records from the Statistics Staging table
            s = rds.createStatement();
            long startFetch = System.currentTimeMillis();
            // modifiedSince and dataMartSchemaName are placed into the SQL text exactly as given.
            // modifiedSince must already be a literal the modifiedsince column accepts.
            r = new XdcResultSet(s.executeQuery(String.format("SELECT"  //$NON-NLS-1$
                    + "\tstreamItemId" //$NON-NLS-1$
                    + ", compressedContentSize" //$NON-NLS-1$
                    + ", componentItemId" //$NON-NLS-1$
                    + ", recordId" //$NON-NLS-1$
                    + ", itemCount" //$NON-NLS-1$
                    + ", uncompressedContentSize" //$NON-NLS-1$
                    + ", recordTime" //$NON-NLS-1$
                    + ", contributorItemId" //$NON-NLS-1$
                    + ", projectAreaItemId" //$NON-NLS-1$
                    + ", teamAreaItemId" //$NON-NLS-1$
                    + ", DATASOURCE_ID" //$NON-NLS-1$
                    + " FROM %s.Statistics where modifiedsince=%s", dataMartSchemaName, modifiedSince))); //$NON-NLS-1$
            fetchTime += (System.currentTimeMillis() - startFetch);

            // Process records
            while (true) {
                // Each next() call is timed as well as the initial query, so fetchTime covers the
                // whole read of the staging table.
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!notDone) {
                    break;
                }
                selected++;

                // Extract relevant details from this record
                String streamItemId = oracle ? r.getItemId(1, 40, ' ') : r.getItemId(1);
                long compressedContentSize = r.getLong(2);
                String componentItemId = oracle ? r.getItemId(3, 40, ' ') : r.getItemId(3);
                long recordId = -1;
                // A record whose recordId cannot be read as a long is skipped before any dimension
                // lookup. It counts in both selected and ignored.
                try {
                    recordId = r.getLong(4);
                } catch (Exception e) {
                    ignored++;
                    continue;
                }
                long itemCount = r.getLong(5);
                long uncompressedContentSize = r.getLong(6);
                Timestamp recordTime = r.getTimestamp(7);
                @SuppressWarnings("unused")
                String contributorItemId = oracle ? r.getItemId(8, 40, ' ') : r.getItemId(8);
                String projectAreaItemId = oracle ? r.getItemId(9, 40, ' ') : r.getItemId(9);
                String teamAreaItemId = oracle ? r.getItemId(10, 40, ' ') : r.getItemId(10);
                // This value travels through the externalKey1 parameter and ends up in SOURCE_ID.
                String dataSourceId = r.getString(11);

                // What dimension ids?
                int dateId = ScmDimension.getDateId(dataWarehouseConnection, DWSchemaName, recordTime);
                long projectId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
                int teamId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaItemId);
                int streamId = ScmDimension.getFileStreamId(dataWarehouseConnection, ODSSchemaName, streamItemId);
                int componentId = ScmDimension.getComponentId(dataWarehouseConnection, ODSSchemaName, componentItemId);
                // The class ID is looked up once per record, always for the same FILE_CLASS_NAME.
                int fileStreamClassId = ScmDimension.getFileClassId(dataWarehouseConnection, ODSSchemaName, FILE_CLASS_NAME);

                processRecord(dateId, projectId, teamId, streamId, componentId, fileStreamClassId, compressedContentSize, recordId, itemCount, uncompressedContentSize, dataSourceId, recordTime);

            }  // end for each record in rs loop
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            // Statistics are refreshed in finally, so this runs after failures too. Its own error
            // is only logged and does not change the result.
            try {
                dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_FILE_STREAM_METRICS"); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                // The result set is closed before the statement that produced it.
                if (r != null) {
                    r.close();
                }
                if (s != null) {
                    s.close();
                }
                closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
            } catch (Exception e) {
                // A return in finally overrides the return from try or catch. A close failure
                // therefore yields false and skips the summary logging below.
                return false;
            }

            // Here if we've finished processing records or are in the process of
            // blowing up.  Log some performance information and we're done.
            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);

            EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded); // Log finish
        }
        return true;
    }


    /**
     * Processes a record extracted from the RTC Statistics staging table.  This
     * routine first checks to see if the data contains a record which already
     * exists in the target table (F_FILE_STREAM_METRICS).  If so, this record is updated.
     * Otherwise, a new record is inserted.
     *
     * @param projectAreaId    The numeric internal ID of the Project Area dimension
     * @param teamAreaId       The numeric internal ID of the Team Area dimension
     * @param streamId         The numeric internal ID of the Stream dimension
     * @param componentId      The numeric internal ID of the component dimension
     * @param recordTime       The time of the record (as reported from the ODS Statistics table)
     * @throws SQLException
     */
    private void processRecord(int dateId, long projectAreaId, int teamAreaId, int streamId, int componentId, int fileClassId, long compressedSize, long recordId, long totalItems, long uncompressedSize, String externalKey1, Timestamp recordTime) throws SQLException {

        // See if we have this record in the data warehouse.  The lookup is done on
        // the date, stream, and component dimensions.
        long startTime;
        // Looks up the row for this date, stream and component, then inserts or updates it. The
        // result set is closed even if the insert or update throws.
        long metricId = -1;
        ResultSet r = null;
        startTime = System.currentTimeMillis();
        try {
            // Only date, stream and component form the match key. A later staging record with the
            // same three values overwrites the earlier row, even when its project, team or class
            // differ.
            processStatement.setLong(1, dateId);
            processStatement.setLong(2, streamId);
            processStatement.setLong(3, componentId);
            r = processStatement.executeQuery();
            // If several rows match, only the first returned row's ID is used.
            if (r.next()) {
                metricId = r.getLong(1);
            }
            timeLookingUp += (System.currentTimeMillis() - startTime);

            // No record was found, insert instead of updating.
            if (metricId == -1) {
                insertRecord(dateId, projectAreaId, teamAreaId, streamId, componentId, fileClassId, compressedSize, recordId, totalItems, uncompressedSize, externalKey1, recordTime);
            } else {
                updateRecord(metricId, dateId, projectAreaId, teamAreaId, streamId, componentId, fileClassId, compressedSize, recordId, totalItems, uncompressedSize, externalKey1, recordTime);
            }
        } finally {
            if (r != null ) {
                r.close();
            }
        }
    }


    /**
     * Create a new record in the target F_FILE_STREAM_METRICS table.
     *
     * @param projectAreaId    The numeric internal ID of the Project Area dimension
     * @param teamAreaId       The numeric internal ID of the Team Area dimension
     * @param streamId         The numeric internal ID of the stream dimension
     * @param componentId      The numeric internal ID of the component dimension
     * @param dateId the date dimension id
     * @throws SQLException
     */
    private void insertRecord(int dateId, long projectAreaId, int teamAreaId, int streamId, int componentId, int fileClassId, long compressedSize, long recordId, long totalItems, long uncompressedSize, String externalKey1, Timestamp recordTime) throws SQLException {

        // Get the maximum ID currently in use in our target table.
        ResultSet r = null;
        long maxMetricId = -1;
        long startTime = System.currentTimeMillis();
        try {
            r = maxIdStatement.executeQuery();
            if (r.next()) {
                maxMetricId = r.getLong(1);
            }
        } finally {
            if (r != null) {
                r.close();
            }
            timeLookingUp += (System.currentTimeMillis() - startTime);
        }

        // Setup our insert statement
        insertStatement.setInt(1, dateId);
        insertStatement.setLong(2, projectAreaId);
        insertStatement.setInt(3, teamAreaId);
        insertStatement.setInt(4, streamId);
        insertStatement.setInt(5, componentId);
        insertStatement.setInt(6, fileClassId);
        insertStatement.setLong(7, compressedSize);
        // recordId fills EXTERNAL_KEY1. The value passed as externalKey1 is the staging
        // DATASOURCE_ID and fills SOURCE_ID at index 11.
        insertStatement.setLong(8, recordId);
        insertStatement.setLong(9, totalItems);
        insertStatement.setLong(10, uncompressedSize);
        insertStatement.setString(11, externalKey1);
        insertStatement.setTimestamp(12, recordTime);
        // Each insert must finish before the next maxIdStatement query, so that the next ID is one
        // higher than this one.
        insertStatement.setLong(13, maxMetricId + 1);

        // Perform the insert
        startTime = System.currentTimeMillis();
        insertStatement.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - startTime);
    }


    /**
     * Updates the record with the information contained in the extracted record.
     *
     * @param metricId         The ID of the metric record being updated
     * @param projectAreaId    The numeric internal ID of the project area dimension
     * @param teamAreaId       The numeric internal ID of the team area dimension
     * @param streamId         The numeric internal ID of the stream dimension
     * @param componentId      The numeric internal ID of the component dimension
     * @param dateId the date dimension id
     * @throws SQLException
     */
    private void updateRecord(long metricId, int dateId, long projectAreaId, int teamAreaId, int streamId, int componentId, int fileClassId, long compressedSize, long recordId, long totalItems, long uncompressedSize, String externalKey1, Timestamp recordTime) throws SQLException {

        // Setup our update statement
        updateStatement.setInt(1, dateId);
        updateStatement.setLong(2, projectAreaId);
        updateStatement.setInt(3, teamAreaId);
        updateStatement.setInt(4, streamId);
        updateStatement.setInt(5, componentId);
        updateStatement.setInt(6, fileClassId);
        updateStatement.setLong(7, compressedSize);
        updateStatement.setLong(8, recordId);
        updateStatement.setLong(9, totalItems);
        updateStatement.setLong(10, uncompressedSize);
        updateStatement.setString(11, externalKey1);
        updateStatement.setTimestamp(12, recordTime);
        // Index 13 is the WHERE key. Every other column, including the lookup key columns, is
        // rewritten from the staging record.
        updateStatement.setLong(13, metricId);

        // Perform the update
        long startTime = System.currentTimeMillis();
        updateStatement.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - startTime);
    }

    /**
     * Null entries are skipped, because preparation in execute can fail before every statement
     * exists.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s: statements) {
            if (s != null) {
                s.close();
            }
        }
    }
}
