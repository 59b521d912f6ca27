/*
 * Copies parent/child links between work items from the data mart into the ODS REQUEST_HIERARCHY
 * table, adding only pairs that are not already there. execute prepares the warehouse statements
 * and reads the work items changed since modifiedSince. For each item that has a parent, it maps
 * both unique ids to warehouse request ids. It then passes the pair to processRecord, which counts
 * matching rows and calls insertRecord only on a zero count. The statements and counters live in
 * instance fields that these methods share during one execute call, and the finally block
 * refreshes table statistics, closes resources and logs counts and timings.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class WorkItemHierarchy {

    /**
     * Row counters reported at the end of execute; nothing here resets them, so a second execute
     * on the same instance adds to the earlier totals.
     */
    private long selected;
    private long updated;
    private long inserted;

    /**
     * Elapsed milliseconds per phase, summed over all rows; fetchTime covers the initial query
     * plus every next() call on the result set.
     */
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Prepared once per execute on the warehouse connection and reused for every row by
     * processRecord and insertRecord, then closed in execute's finally block.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement countStatement;
    private PreparedStatement maxIdStatement;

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
            IInternalDataWarehouseService dwService)
    {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // A null connection returns false before anything is prepared or the try block is entered,
        // so the started log gets no matching finished log.
        if (dataWarehouseConnection == null || rds == null) return false;

        Statement s = null;
        ResultSet r = null;
        try {
            countStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_HIERARCHY\" WHERE \"PARENT_REQUEST_ID\" = ? AND \"CHILD_REQUEST_ID\" = ?", ODSSchemaName));
            maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"CHILD_REQUEST_ID\") FROM \"%s\".\"REQUEST_HIERARCHY\"", ODSSchemaName));

            String sql = String.format("INSERT INTO \"%s\".\"REQUEST_HIERARCHY\" (", ODSSchemaName);
            sql += "\"PARENT_REQUEST_ID\", ";
            sql += "\"CHILD_REQUEST_ID\" ";
            sql += ") VALUES (?, ?)";
            insertStatement = dataWarehouseConnection.prepareStatement(sql);

            s = rds.createStatement();

            long startFetch = System.currentTimeMillis();
            // modifiedSince is placed into the SQL text as is, so the caller must pass it in a
            // form the data mart query accepts.
            r = s.executeQuery(String.format("SELECT uniqueId, parentUniqueId FROM %s.WorkItem where modifiedsince=%s and projectAreaArchived=false", dataMartSchemaName, modifiedSince));
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!notDone) {
                    break;
                }

                selected++;
                String uniqueId = r.getString(1);
                String parentUniqueId = r.getString(2);
                // Items without a parent still count as selected but cost no lookups and produce
                // no row.
                if (parentUniqueId == null || parentUniqueId.length() == 0) {
                    continue;
                }
                long lookupStart = System.currentTimeMillis();
                // Both ends are resolved to warehouse request ids before the pair is checked; for
                // example, child "A" resolving to 12 and parent "B" resolving to 7 leads to the
                // pair (7, 12).
                int childRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, ODSSchemaName, uniqueId);
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                lookupStart = System.currentTimeMillis();
                int parentRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, ODSSchemaName, parentUniqueId);
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                processRecord(parentRequestId, childRequestId);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // Runs on success and on failure, so statistics are refreshed even after an error;
                // a TeamRepositoryException here is only logged.
                dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_HIERARCHY");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (r != null) r.close();
                if (s != null) s.close();

                closeStatements(insertStatement, countStatement, maxIdStatement);
            } catch (Exception e) {
                // If closing any resource throws, the method returns false and the record and
                // timing logs below are skipped.
                return false;
            }

            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
        }

        return true;
    }

    /**
     * Inserts the pair only when the count query finds no existing row, so rerunning over the same
     * items adds nothing; for (7, 12), the first run counts 0 and inserts, and a later run counts
     * 1 and skips.
     */
    private void processRecord(int parentRequestId, int childRequestId) throws SQLException
    {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        long count = 0;
        try {
            countStatement.setInt(1, parentRequestId);
            countStatement.setInt(2, childRequestId);

            r = countStatement.executeQuery();
            
            // If the count query returns no row, count stays 0 and the pair is treated as missing.
            if (r.next()) {
                count = r.getLong(1);
            }
            
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        } finally {
            if (r != null) r.close();
        }

        if (count == 0) {
            insertRecord(parentRequestId, childRequestId);
        }
    }

    private void insertRecord(int parentRequestId, int childRequestId) throws SQLException {
        insertStatement.setInt(1, parentRequestId);
        insertStatement.setInt(2, childRequestId);

        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Null entries are skipped, which covers the case where preparing failed partway and some
     * fields were never set.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) {
                s.close();
            }
        }
    }
}
