/*
 * Loads work item history custom attribute values from the data mart into one CALM extension table
 * per value type, updating rows that already exist and inserting the rest. execute prepares a
 * select, an insert and an update statement for each table and keys each of them by table name. It
 * then reads the changed attribute rows and routes each one by its type column to a table and a
 * value column. It passes the result to processRecord, which checks for an existing (NAME,
 * REQUEST_HISTORY_ID) row and calls either updateRecord or insertRecord. String tables carry an
 * extra NUM_VAL column, so those statements take one more parameter. The statement maps and
 * counters are instance state shared by these methods during one execute call.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class WorkItemHisCustomAttr {
    /**
     * Maps the value of the source type column to its destination table; a row whose type is not a
     * key here is counted as ignored.
     */
    private static final Map<String, String> CUSTOM_ATTRIBUTES_TABLES = new HashMap<String, String>();
    static {
        CUSTOM_ATTRIBUTES_TABLES.put("integerValue", "REQUEST_HISTORY_INT_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("longValue", "REQUEST_HISTORY_LONG_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("booleanValue", "REQUEST_HISTORY_BOOL_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("smallStringValue", "REQUEST_HISTORY_STRING_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("mediumStringValue", "REQUEST_HISTORY_STRING_M_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("largeStringValue", "REQUEST_HISTORY_STRING_L_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("timestampValue", "REQUEST_HISTORY_TIMESTAMP_EXT");
        CUSTOM_ATTRIBUTES_TABLES.put("decimalValue", "REQUEST_HISTORY_DECIMAL_EXT");
    }

    private long selected;
    private long updated;
    private long inserted;
    private long ignored;

    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Each map holds one statement per value of CUSTOM_ATTRIBUTES_TABLES, keyed by table name;
     * they are rebuilt on every execute call and closed in its finally block.
     */
    private Map<String, PreparedStatement> insertStatement;
    private Map<String, PreparedStatement> updateStatement;
    private Map<String, PreparedStatement> processStatement;

    public boolean execute(
            Connection dataWarehouseConnection,
            java.sql.Connection rds,
            String ODSSchemaName,
            String CALMSchemaName,
            String DWSchemaName,
            String dataMartSchemaName,
            String resourceGroupId,
            String modifiedSince,
            Log logger,
            String dbVendor,
            IInternalDataWarehouseService dwService)
    {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        if (dataWarehouseConnection == null || rds == null) return false;

        // On Oracle the history id is read with a different getItemId form, so this flag has to be
        // set before the row loop.
        boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
        Statement s = null;
        XdcResultSet r = null;
        insertStatement = new HashMap<String, PreparedStatement>();
        updateStatement = new HashMap<String, PreparedStatement>();
        processStatement = new HashMap<String, PreparedStatement>();
        try {

            for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
                // String tables carry an additional numeric column
                boolean isString = destTable.contains("_STRING_");
                processStatement.put(destTable, dataWarehouseConnection.prepareStatement(String.format("SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?", CALMSchemaName,
                        destTable)));

                String sql = String.format("INSERT INTO \"%s\".\"%s\" (", CALMSchemaName, destTable);
                sql += "\"REQUEST_HISTORY_ID\", ";
                sql += "\"VAL\", ";
                // A string table gets INSERT (REQUEST_HISTORY_ID, VAL, NUM_VAL, NAME) with four
                // placeholders, and any other table gets three placeholders without NUM_VAL;
                // insertRecord binds by these positions.
                if (isString) sql += "\"NUM_VAL\", ";
                sql += "\"NAME\"";
                sql += ") VALUES (?, ?, ?";
                if (isString) sql += ", ?";
                sql += ")";
                insertStatement.put(destTable, dataWarehouseConnection.prepareStatement(sql));

                sql = String.format("UPDATE \"%s\".\"%s\" ", CALMSchemaName, destTable);
                sql += "SET \"VAL\" = ? ";
                // The update binds VAL first, then NUM_VAL for string tables only, then NAME and
                // REQUEST_HISTORY_ID, and updateRecord shifts its indexes to match.
                sql += isString ? ", \"NUM_VAL\" = ? " : "";
                sql += "WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?";
                updateStatement.put(destTable, dataWarehouseConnection.prepareStatement(sql));
            }

            s = rds.createStatement();

            long startFetch = System.currentTimeMillis();
            // Column positions in this select fix the indexes used below: 4 boolean, 5 decimal, 6
            // double, 7 integer, 8 long, 9 timestamp, 10 to 12 the three string sizes.
            ResultSet rs = s.executeQuery(String.format("SELECT name, historyId, type, booleanValue, decimalValue, doubleValue, integerValue, longValue, timestampValue, smallStringValue, mediumStringValue, largeStringValue, DATASOURCE_ID FROM %s.HistoryCustomAttr where modifiedsince=%s and projectAreaArchived=false", dataMartSchemaName, modifiedSince));
            r = new XdcResultSet(rs);
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!notDone) {
                    break;
                }

                selected++;
                // The name is checked on the underlying result set, while the stored name is read
                // through the XdcResultSet wrapper.
                String rawName = rs.getString(1);
                if (rawName == null || rawName.length() == 0) {
                    ignored++;
                    continue;
                }

                String name = r.getString(1);
                // Oracle uses the three-argument getItemId call with 40 and a space; other vendors
                // use the one-argument form.
                String historyId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
                String type = r.getString(3);

                String destTable = CUSTOM_ATTRIBUTES_TABLES.get(type);
                if (destTable == null) {
                    ignored++;
                    continue;
                }

                Object value = null;
                Object numValue = null;

                // The history id lookup happens for every row whose type is in the map, before the
                // value is read.
                int requestId = WorkItemDimension.lookupHistoryId(dataWarehouseConnection, CALMSchemaName, historyId);

                if (type.equals("booleanValue")) {
                    value = r.getBoolean(4);
                } else if (type.equals("decimalValue")) {
                    value = r.getDouble(5);
                } else if (type.equals("integerValue")) {
                    value = r.getInt(7);
                } else if (type.equals("longValue")){
                    value = r.getLong(8);
                } else if (type.equals("timestampValue")) {
                    value = r.getTimestamp(9);
                } else if (type.equals("smallStringValue")) {
                    // String types also carry the doubleValue column as numValue; for example,
                    // "mediumStringValue" goes to REQUEST_HISTORY_STRING_M_EXT with VAL from
                    // column 11 and NUM_VAL from column 6.
                    value = r.getString(10);
                    numValue = r.getDouble(6);
                } else if (type.equals("mediumStringValue")) {
                    value = r.getString(11);
                    numValue = r.getDouble(6);
                } else if (type.equals("largeStringValue")) {
                    value = r.getString(12);
                    numValue = r.getDouble(6);
                } else {
                    ignored++;
                    continue;
                }

                // A non-null numValue is what makes the write methods use the four-parameter
                // string layout, and only the string branches set it.
                processRecord(destTable, name, value, numValue, requestId);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // One try block wraps the whole loop, so an exception on one table skips the
                // statistics refresh for the tables after it.
                for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
                    dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, destTable);
                }
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) r.close();
                if (s != null) s.close();
                // Each close looks the statement up again by table name; any exception here makes
                // execute return false without the record and timing logs.
                if (processStatement != null) {
                    for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
                        processStatement.get(destTable).close();
                    }
                }
                if (updateStatement != null) {
                    for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
                        updateStatement.get(destTable).close();
                    }
                }
                if (insertStatement != null) {
                    for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
                        insertStatement.get(destTable).close();
                    }
                }
            } catch (Exception e) {
                return false;
            }

            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
        }

        return true;
    }

    /**
     * Looks for an existing row with the same name and history id in the chosen table and updates
     * it if found, otherwise inserts it. The lookup time is recorded before the write, so the
     * write lands in the insert or update timing instead.
     */
    private void processRecord(String destTable, String name, Object value, Object numValue, int requestId)
            throws SQLException
    {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            PreparedStatement statement = processStatement.get(destTable);
            statement.setString(1, name);
            statement.setInt(2, requestId);

            r = statement.executeQuery();
            if (r.next()) {
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                updateRecord(destTable, requestId, name, value, numValue);
            } else {
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                insertRecord(destTable, requestId, name, value, numValue);
            }
        } finally {
            if (r != null) r.close();
        }
    }

    /**
     * Binds requestId, value, then either name at position 3 for a non-string table or numValue at
     * 3 and name at 4 for a string table, matching the column list built in execute.
     */
    private void insertRecord(String destTable, int requestId, String name, Object value, Object numValue) throws SQLException {
        PreparedStatement statement = insertStatement.get(destTable);
        statement.setInt(1, requestId);
        statement.setObject(2, value);
        if (numValue == null) {
            statement.setString(3, name);
        } else {
            statement.setObject(3, numValue);
            statement.setString(4, name);
        }

        long insertStart = System.currentTimeMillis();
        statement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Binds VAL at 1, then NAME and REQUEST_HISTORY_ID at 2 and 3, or NUM_VAL at 2 and the key at
     * 3 and 4 when numValue is present.
     */
    private void updateRecord(String destTable, int requestId, String name, Object value, Object numValue) throws SQLException {
        PreparedStatement statement = updateStatement.get(destTable);
        statement.setObject(1, value);
        if (numValue == null) {
            statement.setString(2, name);
            statement.setInt(3, requestId);
        } else {
            statement.setObject(2, numValue);
            statement.setString(3, name);
            statement.setInt(4, requestId);
        }

        long updateStart = System.currentTimeMillis();
        statement.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }
}
