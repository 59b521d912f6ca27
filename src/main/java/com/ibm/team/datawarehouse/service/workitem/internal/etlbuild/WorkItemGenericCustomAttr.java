/*
 * Copies custom attribute values of one type (string, timestamp, decimal or long) from a data mart
 * table, read over the rds connection, into a work item extension table in the data warehouse,
 * keeping one row per attribute name and request id. The long execute overload stores the source
 * and destination tables and the type flags in fields, then delegates to the short overload. That
 * overload prepares three statements on the warehouse connection, streams the source rows and
 * passes each one to processRecord. processRecord chooses between updateRecord and insertRecord,
 * which bind values to the shared statements; execute closes all three when it ends, so every run
 * prepares them again.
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
 * This class will load work item Long, Timestamp, String & Decimal custom attribute data
 * from the data mart source table to the given WORKITEM Dimension extension table.
 *
 */
public class WorkItemGenericCustomAttr {
    /**
     * Created by execute and used by processRecord, insertRecord and updateRecord; they are valid
     * only during one execute call, because execute closes them in its finally block.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    /**
     * The flags choose both the SQL shape and the JDBC getter and setter. They are tested in the
     * order string, timestamp, decimal, so string wins if several are true, and the value is
     * handled as a long if none is true.
     */
    private boolean isString;
    private boolean isDecimal;
    private boolean isTimestamp;

    private String sourceTable;
    private String destTable;

    /**
     * Destination table names compared without regard to case to pick a longer limit for string
     * values.
     */
    private static String REQUEST_STRING_MEDIUM_TABLE = "REQUEST_STRING_M_EXT";
    private static String REQUEST_STRING_LARGE_TABLE = "REQUEST_STRING_L_EXT";

    public WorkItemGenericCustomAttr() {
    }

    /**
     * Sets the table names and type flags that the nine-argument execute reads, so those fields
     * must hold values before that overload runs.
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
    * This method will perform the ETL job for loading work item custom attribute data
    * from the data mart source table to the WORKITEM Dimension tables.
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
        // Becomes false only when a SQLException is caught in the load; a failure while closing
        // returns false directly.
        boolean success = true;
        Statement statement = null;
        ResultSet resultSet = null;

        if (dataWarehouseConnection == null || rds == null) {
            return false;
        }

        try {
            // Finds an existing row for a name and request id; processRecord uses the result to
            // choose between update and insert.
            String sql = String.format("SELECT \"REQUEST_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?", CALMSchemaName, destTable);
            processStatement = dataWarehouseConnection.prepareStatement(sql);

            sql = String.format("INSERT INTO \"%s\".\"%s\" (", CALMSchemaName, destTable);
            sql += "\"REQUEST_ID\", ";
            sql += "\"VAL\", ";
            // In string mode the insert gains NUM_VAL, so the parameters are REQUEST_ID=1, VAL=2,
            // NUM_VAL=3, NAME=4; otherwise they are REQUEST_ID=1, VAL=2, NAME=3, matching the
            // indexes in insertRecord.
            sql += (isString == true ? "\"NUM_VAL\", " : "");
            sql += "\"NAME\"";
            sql += (") VALUES (?, ?, ?" + (isString == true ? ", ?" : "") + ")");
            insertStatement = dataWarehouseConnection.prepareStatement(sql);

            sql = String.format("UPDATE \"%s\".\"%s\" ", CALMSchemaName, destTable);
            sql += "SET \"VAL\" = ? ";
            // Update parameters are VAL=1, NUM_VAL=2, NAME=3, REQUEST_ID=4 in string mode and
            // VAL=1, NAME=2, REQUEST_ID=3 otherwise, matching updateRecord.
            sql += (isString == true ? ", \"NUM_VAL\" = ? " : "");
            sql += "WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?";
            updateStatement = dataWarehouseConnection.prepareStatement(sql);

            statement = rds.createStatement();
            // The column order fixes the ordinals read below: name is 1, itemId 2, value 3, and
            // numericValue 4 only when isString adds it.
            sql = "SELECT name, itemId, value, ";
            sql += (isString == true ? "numericValue, " : "");
            sql += "DATASOURCE_ID FROM %s.%s where modifiedsince=%s #with PAGESIZE=10";
            String rdsQuery = String.format(sql, dataMartSchemaName, sourceTable, modifiedSince);
            resultSet = statement.executeQuery(rdsQuery);

            while (resultSet.next()) {
                String name = resultSet.getString(1);
                // Rows without a name are skipped, because the name is part of the key used for
                // the lookup and the update.
                if (name == null || name.length() == 0) {
                    continue;
                }
                // Truncated before the lookup so that the key matches the name stored by an
                // earlier insert.
                name = AbstractSnapshotService.resizeString(name, 255);
                String itemId = resultSet.getString(2);
                Object value = null;
                // Stays 0.0 for the non-string types; for strings, getDouble also yields 0.0 when
                // numericValue is SQL NULL.
                double numericValue = 0.0;
                if (isString) {
                    value = resultSet.getString(3);

                    // Example: destTable "request_string_l_ext" matches the large table name
                    // ignoring case and gets 4000; any table other than the medium or large one
                    // keeps 255.
                    long sizeLimit = 255; // max value length for _STRING table
                    if (destTable.compareToIgnoreCase(REQUEST_STRING_MEDIUM_TABLE) == 0)
                        sizeLimit = 1023; // max value length for _STRING_M table
                    else if (destTable.compareToIgnoreCase(REQUEST_STRING_LARGE_TABLE) == 0)
                        sizeLimit = 4000; // max value length for _STRING_L table

                    value = AbstractSnapshotService.resizeString((String)value, sizeLimit);
                    numericValue = resultSet.getDouble(4);
                } else if (isTimestamp) {
                    value = resultSet.getTimestamp(3);
                } else if (isDecimal) {
                    // getDouble and getLong return 0 for SQL NULL, so a missing number is written
                    // as 0, while getTimestamp returns null.
                    value = resultSet.getDouble(3);
                } else { // is Long
                    value = resultSet.getLong(3);
                }

                // Turns the source itemId into the integer REQUEST_ID key of the destination
                // table, looked up through the ODS schema.
                int requestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, itemId);
                processRecord(name, value, numericValue, requestId);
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
                // A failure while closing makes the method return false even when the load itself
                // succeeded.
                return false;
            }
        }

        return success;
    }

    /**
     * Upserts one value: a row matching the name and id is updated, otherwise one is inserted, so
     * a repeated name and id in the source overwrites the earlier value.
     */
    private void processRecord(String name, Object value, double numericValue, int requestId) throws SQLException {
        ResultSet resultSet = null;

        try {
            processStatement.setString(1, name);
            processStatement.setInt(2, requestId);
            resultSet = processStatement.executeQuery();

            if (resultSet.next()) {
                updateRecord(requestId, name, value, numericValue);
            } else {
                insertRecord(requestId, name, value, numericValue);
            }

        } finally {
            // Closed in finally so that the reused processStatement has no open result set when
            // the next row is looked up.
            if (resultSet != null)
                resultSet.close();
        }
    }

    /**
     * Binds the id, then the value with the setter that matches the type flags, then the name,
     * whose index moves from 3 to 4 when NUM_VAL is present.
     */
    private void insertRecord(int requestId, String name, Object value, double numericValue) throws SQLException {
        insertStatement.setInt(1, requestId);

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
     * Binds the new value first and the key (name, id) last, because the key columns follow the
     * SET clause in the update text.
     */
    private void updateRecord(int requestId, String name, Object value, double numericValue) throws SQLException {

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
            updateStatement.setInt(4, requestId);
        } else {
            updateStatement.setString(2, name);
            updateStatement.setInt(3, requestId);
        }

        updateStatement.execute();
    }

}
