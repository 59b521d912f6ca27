package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.StreamStar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Class to copy a list of existing Stream records from the snapshot into the
 * ODS.
 *
 */
public class StreamBulkMove {

    /**
     * These statements are prepared in execute and used by the private helpers, so the helpers
     * work only while execute is running. Two overlapping execute calls on one instance would
     * share them.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    private static final String CLASS_NAME = "RTC File Stream"; //$NON-NLS-1$

    /**
     * Execute the SQL to move the Stream existing snapshot into the ODS.
     *
     * @param dataWarehouseConnection
     *            The ODS connection.
     * @param dataMart
     *            The snapshot connection.
     * @param DWSchemaName
     *            The data warehouse schema name.
     * @param ODSSchemaName
     *            The ODS schema name.
     * @param dataMartSchemaName
     *            The snapshot schema name.
     * @param resourceGroupId
     *            The resource group id.
     * @param logger
     *            The logger to use.
     * @param descriptor
     *            The data mart's descriptor.
     * @param timestamp
     *            The current time.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String DWSchemaName, String ODSSchemaName,
            String dataMartSchemaName, String resourceGroupId, Log logger, ISnapshotDescriptor descriptor, Timestamp timestamp) {

        // Returns false without logging when either connection is missing.
        if (dataWarehouseConnection == null || dataMart == null) {
            return false;
        }

        Statement s = null;
        ResultSet r = null;

        try {

            // processRecord uses this lookup by EXTERNAL_KEY2 to decide whether a snapshot row
            // becomes an insert or an update.
            processStatement = dataWarehouseConnection.prepareStatement(String
                    .format("SELECT \"FILE_STREAM_ID\" FROM \"%s\".\"FILE_STREAM\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName)); //$NON-NLS-1$

            // Reads the current highest id. insertRecord adds one to it for each new row.
            maxIdStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT MAX(\"FILE_STREAM_ID\") FROM \"%s\".\"FILE_STREAM\"", ODSSchemaName)); //$NON-NLS-1$ 

            // The column order differs from the component table. FILE_STREAM_ID is the seventh
            // value here, and insertRecord binds its indexes to this order.
            insertStatement = dataWarehouseConnection.prepareStatement(
                    String.format("INSERT INTO \"%s\".\"FILE_STREAM\" (", ODSSchemaName) + //$NON-NLS-1$
                            "\"NAME\", " + //$NON-NLS-1$
                            "\"EXTERNAL_KEY2\", " + //$NON-NLS-1$
                            "\"REC_DATETIME\", " + //$NON-NLS-1$
                            "\"SOURCE_ID\", " + //$NON-NLS-1$
                            "\"ISSOFTDELETED\", " + //$NON-NLS-1$
                            "\"FILE_STREAM_CLASS_ID\", " + //$NON-NLS-1$
                            "\"FILE_STREAM_ID\"" + //$NON-NLS-1$
                            ") VALUES (?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$

            // FILE_STREAM_ID appears only in the WHERE clause, bound in updateRecord at index 7.
            updateStatement = dataWarehouseConnection.prepareStatement(
                    String.format("UPDATE \"%s\".\"FILE_STREAM\" ", ODSSchemaName) + //$NON-NLS-1$
                            "SET \"NAME\" = ?, " + //$NON-NLS-1$
                            "\"EXTERNAL_KEY2\" = ?, " + //$NON-NLS-1$
                            "\"REC_DATETIME\" = ?, " + //$NON-NLS-1$
                            "\"SOURCE_ID\" = ?, " + //$NON-NLS-1$
                            "\"ISSOFTDELETED\" = ?, " + //$NON-NLS-1$
                            "\"FILE_STREAM_CLASS_ID\" = ? " + //$NON-NLS-1$
                            "WHERE \"FILE_STREAM_ID\" = ?"); //$NON-NLS-1$

            s = dataMart.createStatement();
            ITableDescriptor tableDesc = descriptor.getTableDescriptor("STREAM"); //$NON-NLS-1$
            IFieldDescriptor streamIdDesc = tableDesc.getFieldDescriptor("STREAM_ITEMID"); //$NON-NLS-1$
            IFieldDescriptor streamNameDesc = tableDesc.getFieldDescriptor("STREAM_NAME"); //$NON-NLS-1$
            IFieldDescriptor collectDataDesc = tableDesc.getFieldDescriptor("COLLECT_DATA"); //$NON-NLS-1$
            // The table and column names come fully qualified from the snapshot descriptor. The
            // third column feeds the soft-deleted flag below.
            r = s.executeQuery(String.format("SELECT %s, %s, %s FROM %s", streamIdDesc.getQualifiedDbName(), streamNameDesc.getQualifiedDbName(), //$NON-NLS-1$
                    collectDataDesc.getQualifiedDbName(), tableDesc.getQualifiedDbName()));
            while (r.next()) {
                String streamItemId = r.getString(1);
                String name = r.getString(2);
                // The arguments are the same for every row, so each snapshot row repeats an
                // identical class id lookup.
                int fileStreamClassId = ScmDimension.getFileStreamClassId(dataWarehouseConnection,
                        ODSSchemaName, CLASS_NAME);
                // The soft-deleted flag is taken from the COLLECT_DATA column. getBoolean reads
                // SQL NULL as false.
                boolean isSoftDeleted = r.getBoolean(3);
                processRecord(name, streamItemId, timestamp, resourceGroupId, isSoftDeleted, fileStreamClassId);
            }

            // This runs only after every snapshot row has been processed without an SQLException.
            // DWSchemaName is used only here. An SQLException from it is logged and makes execute
            // return false, while the FILE_STREAM rows already written stay in place.
            new StreamStar().execute(dataWarehouseConnection, DWSchemaName, ODSSchemaName, logger);

        } catch (SQLException e) {
            // A failure stops the loop and skips StreamStar. Rows already written stay in place,
            // since this method neither commits nor rolls back.
            logger.error(e.getMessage(), e);
            return false;
        } finally {
            // The closes run in order. If one throws, the remaining ones are skipped and false is
            // returned, even after a successful copy.
            try {
                if (r != null) {
                    r.close();
                }
                if (s != null) {
                    s.close();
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
            } catch (SQLException error) {
                return false;
            }
        }

        return true;
    }

    /**
     * Process one record.
     *
     * @param name
     *            The stream name.
     * @param mirrorItemId
     *            The stream item Id
     * @param recDatetime
     *            The record date time.
     * @param resourceGroupId
     *            The stream resource group.
     * @param isSoftDeleted
     *            The stream soft deleted.
     * @param fileStreamClassId
     *            The stream class id.
     * @throws SQLException
     */
    private void processRecord(String name, String mirrorItemId, Timestamp recDatetime, String resourceGroupId,
            boolean isSoftDeleted, int fileStreamClassId) throws SQLException {
        ResultSet r = null;
        try {
            processStatement.setString(1, mirrorItemId);
            r = processStatement.executeQuery();

            // -1 means no ODS row exists yet. If several rows share the key, only the first is
            // used.
            long fileStreamId = -1;
            if (r.next()) {
                fileStreamId = r.getLong(1);
            }

            if (fileStreamId == -1L) {
                insertRecord(name, mirrorItemId, recDatetime, resourceGroupId, isSoftDeleted, fileStreamClassId);
            } else {
                updateRecord(fileStreamId, name, mirrorItemId, recDatetime, resourceGroupId, isSoftDeleted, fileStreamClassId);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

    }

    /**
     * Insert a record into the FILE_STREAM table in the ODS.
     *
     * @param streamName
     *            The stream name.
     * @param streamItemId
     *            The stream item id.
     * @param recDatetime
     *            The record date time.
     * @param resourceGroupId
     *            The resource group id.
     * @param streamIsSoftDeleted
     *            The stream is soft deleted.
     * @param streamClassId
     *            The stream class id.
     * @throws SQLException
     */
    private void insertRecord(String streamName, String streamItemId, Timestamp recDatetime, String resourceGroupId,
            boolean streamIsSoftDeleted, int streamClassId) throws SQLException {
        ResultSet r = null;
        // This stays -1 only if no row comes back, which would give id 0.
        long fileStreamId = -1;
        try {
            // MAX over an empty table yields NULL, which getLong reads as 0, so the first id is 1.
            r = maxIdStatement.executeQuery();
            if (r.next()) {
                fileStreamId = r.getLong(1);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        insertStatement.setString(1, streamName);
        insertStatement.setString(2, streamItemId);
        insertStatement.setTimestamp(3, recDatetime);
        insertStatement.setString(4, resourceGroupId);
        insertStatement.setBoolean(5, streamIsSoftDeleted);
        insertStatement.setInt(6, streamClassId);
        // Example: a highest id of 41 gives a new id of 42. Each insert runs before the next row's
        // MAX query, so ids within one run are consecutive.
        insertStatement.setLong(7, fileStreamId + 1);
        insertStatement.execute();
    }

    /**
     * Update a record in the FILE_STREAM table in the ODS.
     *
     * @param filestreamId
     *            The stream id.
     * @param streamName
     *            The stream name.
     * @param streamItemId
     *            The stream item id.
     * @param recDatetime
     *            The record date time.
     * @param resourceGroupId
     *            The resource group id.
     * @param streamIsSoftDeleted
     *            The stream is soft deleted.
     * @param streamClassId
     *            The stream class id.
     * @throws SQLException
     */
    private void updateRecord(long filestreamId, String streamName, String streamItemId, Timestamp recDatetime, String resourceGroupId,
            boolean streamIsSoftDeleted, int streamClassId) throws SQLException {
        updateStatement.setString(1, streamName);
        updateStatement.setString(2, streamItemId);
        updateStatement.setTimestamp(3, recDatetime);
        updateStatement.setString(4, resourceGroupId);
        updateStatement.setBoolean(5, streamIsSoftDeleted);
        updateStatement.setInt(6, streamClassId);
        // The row keeps its id. EXTERNAL_KEY2 is rewritten with the same value it was found by.
        updateStatement.setLong(7, filestreamId);
        updateStatement.execute();
    }
}
