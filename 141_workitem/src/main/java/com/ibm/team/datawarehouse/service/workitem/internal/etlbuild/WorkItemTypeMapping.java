/*
 * Copies work item type mapping rows from a data mart table, read over the second connection, into
 * the REQUEST_TYPE_BINDING table of the ODS schema on the data warehouse connection. execute
 * prepares four statements on the warehouse connection. For each source row it then resolves a
 * project id and a request type id and hands the values to processRecord. processRecord looks up
 * an existing binding by external id, source id and project id, then calls updateRecord when one
 * is found and insertRecord otherwise. The prepared statements, counters and timers are instance
 * fields shared by these methods, so the helpers can only run after execute has prepared the
 * statements.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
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

public class WorkItemTypeMapping {

    /**
     * Row counts and elapsed milliseconds accumulate over the whole run and are logged in
     * execute's finally block. execute never resets them, so a second call on the same instance
     * adds to the first call's totals.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;



    /**
     * Prepared by execute on the warehouse connection and closed in its finally block.
     * processRecord, insertRecord and updateRecord use them without null checks.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    /**
     * Load request type binding information into the data warehouse.
     * @param dataWarehouseConnection Connection to the data warehouse database
     */
    public boolean execute(Connection dataWarehouseConnection,
                              Connection rds,
                              String odsSchema,
                              String calmSchema,
                              String dwSchema,
                              String dataMartSchema,
                              String resourceGroupId,
                              Timestamp etlStartTime,
                              String modifiedSince,
                              Log logger,
                              String dbVendor,
                              IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded  = true;
        if (null != dataWarehouseConnection && null != rds) {
            // The vendor match ignores case, so "oracle" and "Oracle" both pick the Oracle read of
            // the item id below. A null dbVendor throws here, before the try, so the exception
            // reaches the caller uncaught.
            boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
            Statement s = null;
            XdcResultSet r = null;
            try {
                StringBuilder sb = null;

                sb = new StringBuilder();
                // Matches on the same three values that processRecord binds, in this order:
                // external id, source id, project id.
                sb.append(String.format("SELECT \"REQUEST_TYPE_BINDING_ID\" FROM \"%s\".\"REQUEST_TYPE_BINDING\" ", odsSchema));
                sb.append("WHERE \"EXTERNAL_ID\" = ? and ");
                sb.append("SOURCE_ID = ? and ");
                sb.append("PROJECT_ID = ?");
                processStatement = dataWarehouseConnection.prepareStatement(sb.toString());

                sb = new StringBuilder();
                // insertRecord adds one to this maximum to form the next key.
                sb.append(String.format("SELECT MAX(\"REQUEST_TYPE_BINDING_ID\") FROM \"%s\".\"REQUEST_TYPE_BINDING\"", odsSchema));
                maxIdStatement = dataWarehouseConnection.prepareStatement(sb.toString());

                sb = new StringBuilder();
                sb.append(String.format("INSERT INTO \"%s\".\"REQUEST_TYPE_BINDING\" (", odsSchema));
                sb.append("\"REQUEST_TYPE_BINDING_ID\", ");
                sb.append("\"NAME\", ");
                sb.append("\"REFERENCE_ID\", ");
                sb.append("\"EXTERNAL_ID\", ");
                sb.append("\"PROJECT_ID\", ");
                sb.append("\"REQUEST_TYPE_ID\", ");
                sb.append("\"SOURCE_ID\" ");
                sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?)");
                insertStatement = dataWarehouseConnection.prepareStatement(sb.toString());

                sb = new StringBuilder();
                sb.append(String.format("UPDATE \"%s\".\"REQUEST_TYPE_BINDING\" ", odsSchema));
                sb.append("SET \"NAME\"= ?, ");
                sb.append("\"REFERENCE_ID\"= ?, ");
                sb.append("\"EXTERNAL_ID\"= ?, ");
                sb.append("\"PROJECT_ID\" = ?, ");
                sb.append("\"REQUEST_TYPE_ID\"= ?, ");
                sb.append("\"SOURCE_ID\"= ? ");
                sb.append("WHERE \"REQUEST_TYPE_BINDING_ID\" = ?");
                updateStatement = dataWarehouseConnection.prepareStatement(sb.toString());

                s = rds.createStatement();

                long startFetch = System.currentTimeMillis();
                // modifiedSince is written into the SQL text as given rather than bound as a
                // parameter, so it must already be valid SQL in that position.
                String query = String.format("SELECT projectAreaItemId, oslcTypeId, workItemTypeId, DATASOURCE_ID FROM %s.WorkItemTypeMapping where modifiedsince=%s", dataMartSchema, modifiedSince);
                r = new XdcResultSet(s.executeQuery(query));
                fetchTime += System.currentTimeMillis() - startFetch;

                // The loop update restarts startFetch after each row, so each row's share of
                // fetchTime covers only the r.next() call, not the lookups and writes in the body.
                for (startFetch = System.currentTimeMillis(); r.next(); startFetch = System.currentTimeMillis()) {
                    fetchTime += System.currentTimeMillis() - startFetch;
                    selected++;
                    String projectAreaItemId = "";
                    if (oracle) {
                        // Only on Oracle is the item id read with the extra arguments 40 and a
                        // space; other vendors use the single-argument form.
                        projectAreaItemId = r.getItemId(1, 40, ' ');
                    } else {
                        projectAreaItemId = r.getItemId(1);
                    }
                    String oslcType = r.getString(2);
                    String oslcTypeName = WorkItemDimension.calculateOSLCName(oslcType);
                    String workItemTypeId = r.getString(3);
                    String dataSourceId = r.getString(4);
                    // Combines the project area item id with the OSLC type; processRecord searches
                    // for this value together with source id and project id.
                    String externalId = WorkItemDimension.calculateOSLCTypeExternalId(projectAreaItemId, oslcType);
                    int projectId;
                    int requestTypeId;

                    long lookupStart = System.currentTimeMillis();
                    // The lookup result is narrowed to int to match the int parameters passed down
                    // to the write methods.
                    projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, odsSchema);
                    timeLookingUp += System.currentTimeMillis() - lookupStart;

                    lookupStart = System.currentTimeMillis();
                    requestTypeId = WorkItemDimension.lookupRequestTypeId(dataWarehouseConnection, odsSchema,
                            WorkItemDimension.calculateTypeExternalId(projectAreaItemId, workItemTypeId));
                    timeLookingUp += System.currentTimeMillis() - lookupStart;

                    // Any SQLException from this call leaves the loop and reaches the catch, so
                    // one failing row ends the run with false.
                    processRecord(projectId, requestTypeId, oslcType, oslcTypeName, externalId, dataSourceId);
                }
                // account for the final fetch that found no more rows
                fetchTime += System.currentTimeMillis() - startFetch;
                // The finally block still runs after this return. If closing resources throws
                // there, its return false replaces this true.
                return true;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                succeeded = false;
                return false;
            } finally {
                try {
                    // dont fail wi build if stats cannot be updated.
                    dwService.updateStatistics(dataWarehouseConnection, odsSchema, "REQUEST_TYPE_BINDING");
                } catch (TeamRepositoryException e1) {
                    logger.error(e1.getMessage(), e1);
                }
                try {
                    if (r != null) {
                        r.close();
                    }
                    if (s != null) {
                        s.close();
                    }
                    closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
                } catch (Exception e) {
                    // Returning here skips the record and timing logs below and overrides any
                    // earlier return value.
                    return false;
                }
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }

        }
        // Reached only when either connection is null, because both paths inside the try return.
        // In that case the start is logged but no finish or timings are.
        succeeded = false;
        return false;
    }

    /**
     * Decides insert or update for one source row. -1 stands for "no binding found", and only the
     * first matching row is read. The lookup time is added before the write, so the insert and
     * update timers measure only the writes.
     */
    private void processRecord(int projectId, int requestTypeId, String oslcType, String oslcTypeName, String externalId, String dataSourceId) throws SQLException {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processStatement.setString(1, externalId);
            processStatement.setString(2, dataSourceId);
            processStatement.setInt(3, projectId);
            r = processStatement.executeQuery();
            long requestTypeBindingId = -1;
            if (r.next()) {
                requestTypeBindingId = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if (-1 == requestTypeBindingId) {
                insertRecord(projectId, requestTypeId, oslcType, oslcTypeName, externalId, dataSourceId);
            } else {
                updateRecord(requestTypeBindingId, projectId, requestTypeId, oslcType, oslcTypeName, externalId, dataSourceId);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Assigns the new key as the current maximum plus one. On an empty table MAX yields SQL NULL,
     * which getLong reads as 0, so the first binding gets id 1; with existing ids up to 57, the
     * new row gets 58. The maximum is queried again for each insert, so rows inserted earlier in
     * the same run are included.
     */
    private void insertRecord(int projectId, int requestTypeId, String oslcType, String oslcTypeName, String externalId, String dataSourceId) throws SQLException {
        ResultSet r = null;
        long requestTypeBindingId = -1;
        long lookupStart = System.currentTimeMillis();
        try {
            r = maxIdStatement.executeQuery();
            if (r.next()) {
                requestTypeBindingId = r.getLong(1);
            }
        } finally {
            if (r != null) {
                r.close();
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }
        insertStatement.setLong(1, requestTypeBindingId+1);
        // NAME gets the computed OSLC name, while REFERENCE_ID holds the raw OSLC type string.
        insertStatement.setString(2, oslcTypeName);
        insertStatement.setString(3, oslcType);
        insertStatement.setString(4, externalId);
        insertStatement.setLong(5, projectId);
        insertStatement.setLong(6, requestTypeId);
        insertStatement.setString(7, dataSourceId);
        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }


    /**
     * Rewrites every non-key column of the matched binding, even when the values are unchanged,
     * and counts it as an update. The key is bound last because it fills the seventh placeholder,
     * in the WHERE clause.
     */
    private void updateRecord(long requestTypeBindingId, int projectId, int requestTypeId, String oslcType, String oslcTypeName, String externalId, String dataSourceId) throws SQLException {
        updateStatement.setString(1, oslcTypeName);
        updateStatement.setString(2, oslcType);
        updateStatement.setString(3, externalId);
        updateStatement.setLong(4, projectId);
        updateStatement.setLong(5, requestTypeId);
        updateStatement.setString(6, dataSourceId);
        updateStatement.setLong(7, requestTypeBindingId);
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }

    /**
     * Closes each non-null statement in order. An exception from one close ends the loop, so
     * statements after it in the list are not closed here.
     */
    private void closeStatements(PreparedStatement...statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) {
                s.close();
            }
        }
    }
}
