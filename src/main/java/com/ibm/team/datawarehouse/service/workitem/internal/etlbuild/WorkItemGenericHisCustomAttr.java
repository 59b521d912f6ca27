/*
 * Loads history custom attribute values of one type (string, timestamp, decimal or long) from a
 * data mart table, read through the rds connection, into a work item history extension table,
 * keeping one row per attribute name and REQUEST_HISTORY_ID. The fourteen-argument execute records
 * the tables and type flags in fields and calls the nine-argument execute. That overload builds a
 * lookup, an insert and an update statement whose column lists depend on isString, then reads each
 * source row and resolves its history id. processRecord chooses whether updateRecord or
 * insertRecord writes the row; all statements are closed at the end of execute.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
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
 * This class will load work item history Long, Timestamp, String & Decimal custom attribute data
 * from the data mart source table to the given WORKITEM history extension table.
 *
 */
public class WorkItemGenericHisCustomAttr {
    /**
     * Shared by execute and the three private helpers; they exist only between preparation in
     * execute and the close in its finally block, so the helpers may be called only from inside
     * the read loop.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    /**
     * Checked in the fixed order string, timestamp, decimal, with long as the fallback, both when
     * reading from the source and when binding to the destination; the same order in every branch
     * keeps the cast types consistent.
     */
    private boolean isString;
    private boolean isDecimal;
    private boolean isTimestamp;

    private String sourceTable;
    private String destTable;

    /**
     * Compared to destTable ignoring case to raise the string value limit above the default 255.
     */
    private static String REQUEST_HISTORY_STRING_MEDIUM_TABLE = "REQUEST_HISTORY_STRING_M_EXT";
    private static String REQUEST_HISTORY_STRING_LARGE_TABLE = "REQUEST_HISTORY_STRING_L_EXT";

    public WorkItemGenericHisCustomAttr() {
    }

    /**
     * Stores the destination table, source table and type flags that the other execute overload
     * depends on, so it must run first on a new instance.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName,
            String resourceGroupId, String modifiedSince, Log logger,
            String sourceTable,
            String destTable,
            boolean isString,
            boolean isDecimal,
            boolean isTimestamp) throws TeamRepositoryException {

        this.isDecimal = isDecimal;
        this.isString = isString;
        this.isTimestamp = isTimestamp;
        this.sourceTable = sourceTable;
        this.destTable = destTable;

        return execute(dataWarehouseConnection, rds, ODSSchemaName, CALMSchemaName, DWSchemaName, dataMartSchemaName, resourceGroupId, modifiedSince, logger);

    }

    /**
    *
    * This method will perform the ETL job for loading work item history custom attribute data
    * from the data mart source table to the WORKITEM history tables.
    *
    * @param dataWarehouseConnection - JDBC connection for the data warehouse database
    * @param ODSSchemaName - Name of the Schema for the ODS database
    * @param CALMSchemaName - Name of the Schema holding the destination table
    * @param dataMartSchemaName - Name of Schema where the data mart is located
    * @param resourceGroupId - The resource group id
    * @param modifiedSince - The timestamp used for checking for modified records
    * @return true if no error occurred, false in case of errors
    */
    public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName,
        String resourceGroupId, String modifiedSince, Log logger) {
        // Set to false only by a caught SQLException; a close failure bypasses it by returning
        // false.
        boolean success = true;
        Statement statement = null;
        ResultSet resultSet = null;

        if (dataWarehouseConnection == null || rds == null) {
            return false;
        }

        try {
            // Key lookup on name and history id; a returned row means processRecord updates rather
            // than inserts.
            String sql = String.format("SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?", CALMSchemaName,
                destTable);
            processStatement = dataWarehouseConnection.prepareStatement(sql);

            sql = String.format("INSERT INTO \"%s\".\"%s\" (", CALMSchemaName, destTable);
            sql += "\"REQUEST_HISTORY_ID\", ";
            sql += "\"VAL\", ";
            // NUM_VAL appears only for string attributes, so the placeholders are four in string
            // mode (REQUEST_HISTORY_ID, VAL, NUM_VAL, NAME) and three otherwise
            // (REQUEST_HISTORY_ID, VAL, NAME).
            sql += (isString == true ? "\"NUM_VAL\", " : "");
            sql += "\"NAME\"";
            sql += (") VALUES (?, ?, ?" + (isString == true ? ", ?" : "") + ")");

            insertStatement = dataWarehouseConnection.prepareStatement(sql);

            sql = String.format("UPDATE \"%s\".\"%s\" ", CALMSchemaName, destTable);
            sql += "SET \"VAL\" = ? ";
            // In string mode the WHERE parameters shift from 2 and 3 to 3 and 4 because NUM_VAL
            // takes parameter 2.
            sql += (isString == true ? ", \"NUM_VAL\" = ? " : "");
            sql += "WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?";
            updateStatement = dataWarehouseConnection.prepareStatement(sql);

            statement = rds.createStatement();
            // Ordinals used in the loop: name 1, historyId 2, value 3, and numericValue 4 only in
            // string mode.
            sql = "SELECT name, historyId, value, ";
            sql += (isString == true ? "numericValue, " : "");
            sql += "DATASOURCE_ID FROM %s.%s where modifiedsince=%s #with PAGESIZE=10";
            String rdsQuery = String.format(sql, dataMartSchemaName, sourceTable, modifiedSince);
            resultSet = statement.executeQuery(rdsQuery);

            while (resultSet.next()) {
                String name = resultSet.getString(1);
                // A null or empty name cannot serve as the lookup key, so the row is skipped
                // without being written.
                if (name == null || name.length() == 0) {
                    continue;
                }
                // Cut to 255 before the lookup so that an update finds the row written by an
                // earlier insert under the same truncated name.
                name = AbstractSnapshotService.resizeString(name, 255);
                String historyId = resultSet.getString(2);
                Object value = null;
                // Written only in string mode; the other types leave it at 0.0, which their
                // statements never bind.
                double numericValue = 0.0;
                if (isString) {
                    value = resultSet.getString(3);

                    // Example: destTable "REQUEST_HISTORY_STRING_M_EXT" gives 1023 and
                    // "REQUEST_HISTORY_STRING_L_EXT" gives 4000; any other string table keeps 255.
                    long sizeLimit = 255; // max value length for _STRING table
                    if (destTable.compareToIgnoreCase(REQUEST_HISTORY_STRING_MEDIUM_TABLE) == 0)
                        sizeLimit = 1023; // max value length for _STRING_M table
                    else if (destTable.compareToIgnoreCase(REQUEST_HISTORY_STRING_LARGE_TABLE) == 0)
                        sizeLimit = 4000; // max value length for _STRING_L table

                    value = AbstractSnapshotService.resizeString((String)value, sizeLimit);
                    numericValue = resultSet.getDouble(4);
                } else if (isTimestamp) {
                    value = resultSet.getTimestamp(3);
                } else if (isDecimal) {
                    // A SQL NULL value becomes 0 for decimal and long through getDouble and
                    // getLong, but stays null for a timestamp.
                    value = resultSet.getDouble(3);
                } else { // is Long
                    value = resultSet.getLong(3);
                }

                // Maps the source historyId to the integer REQUEST_HISTORY_ID key, using the CALM
                // schema for the lookup.
                int requestHistoryId = WorkItemDimension.lookupHistoryId(dataWarehouseConnection, CALMSchemaName, historyId);
                processRecord(name, value, numericValue, requestHistoryId);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            success = false;
        } finally {
            try {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
                if (processStatement != null)
                    processStatement.close();
                if (updateStatement != null)
                    updateStatement.close();
                if (insertStatement != null)
                    insertStatement.close();
            } catch (SQLException e) {
                // Returns false if closing any resource fails, even when every row was loaded.
                return false;
            }
        }

        return success;
    }

    /**
     * Insert-or-update for one history value, keyed by name and history id; a second source row
     * with the same key updates the first.
     */
    private void processRecord(String name, Object value, double numericValue, int requestHistoryId) throws SQLException {
        ResultSet resultSet = null;

        try {
            processStatement.setString(1, name);
            processStatement.setInt(2, requestHistoryId);
            resultSet = processStatement.executeQuery();
            if (resultSet.next()) {
                updateRecord(requestHistoryId, name, value, numericValue);
            } else {
                insertRecord(requestHistoryId, name, value, numericValue);
            }

        } finally {
            // Closing the result set in finally frees processStatement for the next row even when
            // update or insert throws.
            if (resultSet != null)
                resultSet.close();
        }
    }

    /**
     * The id always goes to parameter 1, the value to 2, the numeric value to 3 in string mode,
     * and the name to the last parameter, which is 4 for strings and 3 otherwise.
     */
    private void insertRecord(int requestHistoryId, String name, Object value, double numericValue) throws SQLException {
        insertStatement.setInt(1, requestHistoryId);

        if (isString) {
            insertStatement.setString(2, (String)value);
            insertStatement.setDouble(3, numericValue);
        } else if (isTimestamp) {
            insertStatement.setTimestamp(2, (Timestamp)value);
        } else if (isDecimal) {
            insertStatement.setDouble(2, (Double)value);
        } else {
            insertStatement.setLong(2, (Long)value);
        }

        if (isString) {
            insertStatement.setString(4, name);
        } else {
            insertStatement.setString(3, name);
        }

        insertStatement.execute();
    }

    /**
     * Sets VAL (and NUM_VAL for strings) first, then the name and history id that the WHERE clause
     * matches.
     */
    private void updateRecord(int requestHistoryId, String name, Object value, double numericValue) throws SQLException {

        if (isString) {
            updateStatement.setString(1, (String)value);
            updateStatement.setDouble(2, numericValue);
        } else if (isTimestamp) {
            updateStatement.setTimestamp(1, (Timestamp)value);
        } else if (isDecimal) {
            updateStatement.setDouble(1, (Double)value);
        } else {
            updateStatement.setLong(1, (Long)value);
        }

        if (isString) {
            updateStatement.setString(3, name);
            updateStatement.setInt(4, requestHistoryId);
        } else {
            updateStatement.setString(2, name);
            updateStatement.setInt(3, requestHistoryId);
        }

        updateStatement.execute();
    }

}
