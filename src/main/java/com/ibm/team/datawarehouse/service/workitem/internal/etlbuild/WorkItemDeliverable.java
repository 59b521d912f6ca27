/*
 * Upserts changed deliverables from the data mart's Deliverable view into the RELEASE table of the
 * ODS schema. Existing rows are matched by EXTERNAL_KEY2, which holds the source item id. execute
 * prepares four statements on the warehouse connection and streams the source rows. For each row
 * it resolves the project area to a project id and passes the record to processRecord, which calls
 * updateRecord on a match and insertRecord otherwise. insertRecord takes a new id from the current
 * maximum. The statements are instance fields, so execute must prepare them before any helper
 * runs.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class WorkItemDeliverable implements IDimensionBuild {
	 
    /**
     * Row counters and millisecond timings for the summary log; execute never resets them, so they
     * add up if it runs more than once on one instance.
     */
    private long inserted;
    private long updated;
    private long selected;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Prepared in execute, used by the record helpers, and closed together through closeStatements
     * in the finally block.
     */
    private PreparedStatement maxIdStatement;
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    
    public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();

        boolean succeeded = true;
        if (dataWarehouseConnection == null || rds == null) {
            succeeded = false;
            return false;
        }
        final boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;

        Statement s = null;
        XdcResultSet r = null;

        try {
            // EXTERNAL_KEY2 holds the source itemId and is the key that decides between update and
            // insert.
            processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"RELEASE_ID\" FROM \"%s\".\"RELEASE\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName));
            maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"RELEASE_ID\") FROM \"%s\".\"RELEASE\"", ODSSchemaName));
            insertStatement = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("INSERT INTO \"%s\".\"RELEASE\" (", ODSSchemaName)).
                    append("\"RELEASE_ID\", ").
                    append("\"EXTERNAL_KEY2\", ").
                    append("\"ISSOFTDELETED\", ").
                    append("\"AVAILABILITY_DATE\", ").
                    append("\"NAME\", ").
                    append("\"PROJECT_ID\", ").
                    append("\"SOURCE_ID\"").
                    append(") VALUES (?, ?, ?, ?, ?, ?, ?)").toString());
            updateStatement = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("UPDATE \"%s\".\"RELEASE\" ", ODSSchemaName)).
                    append("SET \"EXTERNAL_KEY2\" = ?, ").
                    append("\"ISSOFTDELETED\" = ?, ").
                    append("\"AVAILABILITY_DATE\" = ?, ").
                    append("\"NAME\" = ?, ").
                    append("\"PROJECT_ID\" = ?, ").
                    append("\"SOURCE_ID\" = ? ").
                    append("WHERE \"RELEASE_ID\" = ?").toString());

            s = rds.createStatement();

            long startFetch = System.currentTimeMillis();
            // modifiedSince is written into the query text as given. The indexes read below follow
            // this select list: 1 itemId, 4 creationDate, 6 projectAreaItemId, 7 DATASOURCE_ID.
            r = new XdcResultSet(s.executeQuery(String.format(
                    "SELECT itemId, archived, artifactItemId, creationDate, name, projectAreaItemId, DATASOURCE_ID FROM %s.Deliverable WHERE modifiedsince=%s",
                    dataMartSchemaName, modifiedSince)));
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {

                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                // fetchTime covers both the initial query and each call to next.
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!notDone) {
                    break;
                }

                selected++;

                String itemId = (oracle ? r.getItemId(1, 40, ' ') : r.getItemId(1));
                boolean archived = r.getBoolean(2);
                if (oracle) {
                    r.getItemId(3, 40, ' ');
                } else {
                    r.getItemId(3);
                }
                // A null creationDate throws here; the outer catch then stops the run and marks it
                // failed.
                Date creationDate = new Date(r.getTimestamp(4).getTime());
                String name = r.getString(5);
                String projectAreaItemId = (oracle ? r.getItemId(6, 40, ' ') : r.getItemId(6));
                String dataSourceId = r.getString(7);
                final long lookupStart = System.currentTimeMillis();
                // The long project id is narrowed to int to match setInt in the insert and update;
                // its lookup time goes into timeLookingUp.
                int projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
                timeLookingUp += (System.currentTimeMillis() - lookupStart);

                processRecord(itemId, archived, creationDate, name, projectId, dataSourceId);
            }
        } catch (Exception e) {
            // Any failure stops processing the remaining rows and marks the run failed; the
            // finally block still runs.
            logger.error(e.getMessage(),e);
            succeeded = false;
        } finally {
            try {
                // Statistics are refreshed even after a failure; a TeamRepositoryException here is
                // only logged and leaves succeeded unchanged.
                dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "RELEASE");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(),e);
            }
            
            try {
                if (r != null)
                    r.close();
                if (s != null)
                    s.close();
                // closeStatements skips nulls, so this also works when preparation stopped
                // partway. Any close failure returns false and skips the summary logs below.
                closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
            } catch (Exception e) {
                succeeded = false;
                return succeeded;
            }
            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);

        }

        return succeeded;
    }

    /**
     * Looks up the RELEASE_ID whose EXTERNAL_KEY2 equals itemId, with -1 meaning no match. If the
     * key's row has RELEASE_ID 17, the update rewrites row 17; otherwise a new row is inserted.
     * Lookup time is recorded before the write so it excludes it.
     */
    private void processRecord(String itemId, boolean archived, Date creationDate, String name, int projectId, String dataSourceId) throws SQLException {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processStatement.setString(1, itemId);
            r = processStatement.executeQuery();
            long releaseId = -1;
            if (r.next()) {
                releaseId = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if (releaseId == -1) {
                insertRecord(itemId, archived, creationDate, name, projectId, dataSourceId);
            } else {
                updateRecord(releaseId, itemId, archived, creationDate, name, projectId, dataSourceId);
            }
        } finally {
            if (r != null)
                r.close();
        }
    }

    /**
     * New ids are the current MAX(RELEASE_ID) plus one, so with a maximum of 41 the row gets 42.
     * On an empty table MAX yields SQL NULL, which getLong reads as 0, giving id 1. The max query
     * time is counted as lookup time.
     */
    private void insertRecord(String itemId, boolean archived, Date creationDate, String name, int projectId, String dataSourceId) throws SQLException {
        ResultSet r = null;
        long releaseId = -1;
        long lookupStart = System.currentTimeMillis();
        try {
            r = maxIdStatement.executeQuery();
            if (r.next()) {
                releaseId = r.getLong(1);
            }
        } finally {
            if (r != null)
                r.close();
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }
        // Parameter order matches the column list of the prepared insert.
        insertStatement.setLong(1, releaseId + 1);
        insertStatement.setString(2, itemId);
        insertStatement.setBoolean(3, archived);
        insertStatement.setDate(4, creationDate);
        insertStatement.setString(5, name);
        insertStatement.setInt(6, projectId);
        insertStatement.setString(7, dataSourceId);
        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Rewrites every non-key column, including EXTERNAL_KEY2 with the same itemId it matched on;
     * dimensionId is bound last as the WHERE key.
     */
    private void updateRecord(long dimensionId, String itemId, boolean archived, Date creationDate, String name, int projectId, String dataSourceId) throws SQLException {
        updateStatement.setString(1, itemId);
        updateStatement.setBoolean(2, archived);
        updateStatement.setDate(3, creationDate);
        updateStatement.setString(4, name);
        updateStatement.setInt(5, projectId);
        updateStatement.setString(6, dataSourceId);
        updateStatement.setLong(7, dimensionId);
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }

    /**
     * Closes each non-null statement in the order given; an SQLException from one propagates at
     * once to the caller.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null)
                s.close();
        }
    }

}
