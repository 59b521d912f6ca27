/*
 * Copies parent and child work item links from the data mart WorkItem query into the ODS
 * REQUEST_HIERARCHY table, adding only pairs that are not already there. execute prepares
 * statements on the warehouse connection, streams rows from the rds connection, resolves both
 * unique ids to request ids and hands each pair to processRecord, which counts matching rows and
 * calls insertRecord when none exist. Counters and timings are instance fields that are summed
 * across the run and logged in the finally block, so reusing an instance keeps adding to earlier
 * totals.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Set;

import org.apache.commons.logging.Log;

public class WorkItemReverseHierarchy {

   /**
    * Incremented for every fetched row, including rows later skipped for a missing id, so it can
    * exceed inserted.
    */
   private long selected = 0;
   private long updated = 0;
   private long inserted = 0;
   private long timeUpdating = 0;
   private long timeInserting = 0;
   private long timeLookingUp = 0;
   private long fetchTime = 0;
   private long totalTime = 0;
   /**
    * Set in execute and closed in its finally block; processRecord and insertRecord rely on these
    * being prepared first.
    */
   private PreparedStatement insertStatement;
   private PreparedStatement countStatement;
   private PreparedStatement maxIdStatement;

   public boolean execute(Connection dataWarehouseConnection, Connection rds, String odsSchema, String calmSchema, String dwSchema, String dataMartSchema, String resourceGroupId, Timestamp etlStartTime, String modifiedSince, Set<String> excludedTypes, Log logger, IInternalDataWarehouseService dwService) {
      EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
      long startTime = System.currentTimeMillis();
      boolean succeeded = true;

      // Returns after the start was logged but before the try, so no statistics update, timing or
      // finish log happens here.
      if (dataWarehouseConnection == null || rds == null) {
         succeeded = false;
         return false;
      }
      Statement s = null;
      ResultSet r = null;

      try {
         countStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_HIERARCHY\" WHERE \"PARENT_REQUEST_ID\" = ? AND \"CHILD_REQUEST_ID\" = ?", odsSchema));
         maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"CHILD_REQUEST_ID\") FROM \"%s\".\"REQUEST_HIERARCHY\"", odsSchema));

         insertStatement = dataWarehouseConnection.prepareStatement(
                                                                    String.format("INSERT INTO \"%s\".\"REQUEST_HIERARCHY\" (", odsSchema) +
                                                                    "\"PARENT_REQUEST_ID\", " +
                                                                    "\"CHILD_REQUEST_ID\" " +
                                                                    ") VALUES (?, ?)");

         s = rds.createStatement();
         long startFetch = System.currentTimeMillis();
         // modifiedSince and the formatted etlStartTime are placed into the SQL text rather than
         // bound; the upper bound on modified is added only when etlStartTime is non-null.
         r = s.executeQuery(String.format("SELECT uniqueId, parentUniqueId FROM %s.WorkItem where modifiedsince=%s and projectAreaArchived=false%s%s",
                                          dataMartSchema,
                                          modifiedSince,
                                          etlStartTime == null ? "" : (" and modified<=" + WorkItemETLUtil.dateToString(etlStartTime)),
                                          WorkItemETLUtil.getExcludedTypeExpression("typeId", excludedTypes)));
         fetchTime += (System.currentTimeMillis() - startFetch);

         // The loop ends only by returning true once next() reports no row or by an exception;
         // either way the finally block still runs.
         while (true) {
            startFetch = System.currentTimeMillis();
            boolean notDone = r.next();
            fetchTime += (System.currentTimeMillis() - startFetch);

            if (!notDone) {
               return true;
            }

            selected++;

            String uniqueId = r.getString(1);
            // A row with an empty or null child or parent id is counted in selected but triggers
            // no lookup or insert.
            if (uniqueId == null || uniqueId.length() == 0) {
               continue;
            }
            String parentUniqueId = r.getString(2);
            if (parentUniqueId == null || parentUniqueId.length() == 0) {
               continue;
            }

            long lookupStart = System.currentTimeMillis();
            // Each id costs one lookup on the warehouse connection, and both times add to
            // timeLookingUp.
            int childRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, uniqueId);
            timeLookingUp += (System.currentTimeMillis() - lookupStart);

            lookupStart = System.currentTimeMillis();
            int parentRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, odsSchema, parentUniqueId);
            timeLookingUp += (System.currentTimeMillis() - lookupStart);

            processRecord(parentRequestId, childRequestId);
         }
      } catch (Exception e) {
         // Any failure from the fetch, a lookup, the count or the insert stops the whole loop and
         // makes the method report false.
         logger.error(e.getMessage(), e);
         succeeded = false;
         return false;
      } finally {
         try {
            // Runs on success and failure alike; a TeamRepositoryException here is only logged and
            // does not change the result.
            dwService.updateStatistics(dataWarehouseConnection, odsSchema, "REQUEST_HIERARCHY");
         } catch (TeamRepositoryException e1) {
            logger.error(e1.getMessage(), e1);
         }

         try {
            if (r != null)
               r.close();
            if (s != null)
               s.close();

            closeStatements(insertStatement, countStatement, maxIdStatement);
         } catch (Exception e) {
            // A return in finally replaces any earlier return value, even true, and skips the
            // record and timing logs below.
            return false;
         }

         EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
         totalTime = System.currentTimeMillis() - startTime;
         EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
         EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
      }
   }

   /**
    * Checks for an existing pair before inserting, so a pair such as (5, 9) that already has one
    * row gives count 1 and is skipped; the count time joins timeLookingUp only if the query
    * completes.
    */
   private void processRecord(int parentRequestId, int childRequestId) throws SQLException {
      ResultSet r = null;
      long lookupStart = System.currentTimeMillis();
      long count = 0;
      try {
         countStatement.setInt(1, parentRequestId);
         countStatement.setInt(2, childRequestId);

         r = countStatement.executeQuery();
         if (r.next()) {
            count = r.getLong(1);
         }
         timeLookingUp += (System.currentTimeMillis() - lookupStart);

      } finally {
         if (r != null) {
            r.close();
         }
      }
      if (count == 0)
         insertRecord(parentRequestId, childRequestId);

   }

   private void insertRecord(int parentRequestId, int childRequestId) throws SQLException {
      insertStatement.setInt(1, parentRequestId);
      insertStatement.setInt(2, childRequestId);
      long insertStart = System.currentTimeMillis();
      insertStatement.execute();
      // Incremented only after execute returns, so a failed insert is not counted.
      inserted++;
      timeInserting += (System.currentTimeMillis() - insertStart);
   }

   /**
    * Skips null entries; the first close that throws ends the loop and the exception goes to
    * execute's finally block.
    */
   private void closeStatements(PreparedStatement... statements) throws SQLException {
      for (PreparedStatement s : statements) {
         if (s != null) {
            s.close();
         }
      }
   }
}
