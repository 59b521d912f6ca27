/*
 * Loads the external links of requirements from a page of REST rows into the
 * REQUIREMENT_EXTERNAL_LINK table of the CALM schema. The constructor prepares all statements on
 * one connection and records the table's starting row count. Execute then handles each page in two
 * passes. The first pass deletes every stored link of each requirement found in the ODS
 * REQUIREMENT table, and the second inserts each distinct link not already present. The running
 * insert count drives needsStatisticsUpdate, and after a statistics refresh the baseline count is
 * read again; cleanup closes the shared statements, so it must be the last call.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCLookups;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RRCExternalLinkETL extends RRCJobETL implements IRRCODSETLBuild {
  
  public static final String TABLE_NAME = "REQUIREMENT_EXTERNAL_LINK";
  
  /**
   * Running totals across every execute call on this instance; they are never reset, so the logged
   * totals grow page by page.
   */
  private long selectedRecordsCount = 0;
  /**
   * Counts inserts since the last baseline; it is zeroed together with initialExtCount so the pair
   * always describes growth from one snapshot.
   */
  private long insertedExtCount = 0;
  private long insertedRecordsCount = 0;
  private long updatedRecordsCount = 0;    
  private long ignoredRecordsCount = 0;

  /**
   * Insert failures accumulate across pages; once the count exceeds a non-negative
   * failureThreshold, continueOnFailure flips to false and stays false.
   */
  private long failedRecordCount = 0;
  private boolean continueOnFailure = true;
  
  /**
   * Row count of the target table at construction or at the last statistics refresh.
   */
  private int initialExtCount = 0;
  
  /**
   * All statements are prepared on the constructor's connection, so they run there even when
   * execute is given a different connection.
   */
  private PreparedStatement countExtStmt = null;
  private boolean statementsPrepared = false;
  private PreparedStatement linkTypeIdLookupStmt = null;
  private PreparedStatement predReqIdLookupStmt = null;
  private PreparedStatement predReqIdCleanupStmt = null;
  private PreparedStatement extLinkExistsStmt = null;
  private PreparedStatement insRecordStmt = null;
    
  private static final Log g_logger = LogFactory.getLog(RRCExternalLinkETL.class);
  private String metricsOp = "RRC External Links Job";
  
  public RRCExternalLinkETL(Connection conn, IInternalDataWarehouseService dwHelperService, int failureThreshold,
      RRCETLMetrics metrics, boolean filterETLRows,
      ETLTracer tracer, RRCUtil.VersionInfo vInfo) throws SQLException, TeamRepositoryException {
    super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);
    if (!this.statementsPrepared) {
      initPrepareStatements(conn);
      this.statementsPrepared = true;
    }
    // Must come after statement preparation, since it runs countExtStmt.
    resetInitialCounts();
  }
  
  /**
   * Re-reads the table row count into the baseline and zeroes the insert counter, so later
   * threshold checks measure growth from this snapshot.
   */
  private void resetInitialCounts() throws SQLException {
    getTracer().record(getSource("resetInitialCounts()"), "CALL");
    this.initialExtCount = getRowsCount(this.countExtStmt);
    this.insertedExtCount = 0;
  }
  
  @Override
  public boolean execute(Connection dwConnection, List<RESTResourceRow> page, String modifiedSince) {
    final String traceSource = getSource("execute(?,...)");
    getTracer().record(traceSource, "CALL");

    metrics.start(metricsOp, 3);
    
    
    g_logger.info("***********Start to execute the Java ETL of " + this.getClass().getName()
        + "********************");

    // A null page is treated as the end of input and reported as success without touching the
    // table.
    if (null == page) {
      getTracer().record(traceSource, "Page is null");
      g_logger.debug("Null page; no more pages?");
      return true;
    }
    
    try {

      // Maps each requirement UUID to its ODS id. It also records which requirements were already
      // cleaned in this page, and pass two takes predReqId from it.
      Map<String, Long> reqIDs = new HashMap<String, Long>(page.size());
      /*
       * Performance: we need to cleanup just once for a page
       * (and since we process REQUIREMENTS in the queries, we should only cleanup
       * once per requirement)
       */
      for (RESTResourceRow row : page) {
        if (null == row) continue;
        // With filtering on, rows lacking a URL or UUID are logged and skipped here, so the links
        // of those requirements are not deleted.
        if (this.filterRowsON()) {
          if (RRCUtil.isNullOrEmpty(row.URL)) {
            RRCETLFilter.warning(this.getClass(),
                "No url detected for the artifact."
                + " Filtering row:");
            RRCETLFilter.warning(this.getClass(),
                row.toString());
            continue;
          }
          if (RRCUtil.isNullOrEmpty(row.UUID)) {
            RRCETLFilter.warning(this.getClass(),
                "No external identifier detected"
                + " for the artifact. Filtering row:");
            RRCETLFilter.warning(this.getClass(),
                row.toString());
            continue;
          }
        }
        getTracer().record(traceSource, "lookupByID [row]", row);
        // Only an id above -1 counts as found; any other result leaves that requirement's stored
        // links untouched.
        long reqID = RRCLookups.lookupByID(dwConnection, row.UUID, this.predReqIdLookupStmt);
        if (reqID > -1 && reqIDs.get(row.UUID) == null) {
          getTracer().record(traceSource, "Cleanup [row]", row);
          g_logger.debug("Cleaning up for " + row.URL);
          reqIDs.put(row.UUID, reqID);
          // Deletes every stored link of the requirement so pass two can re-insert its complete
          // current set; the map check makes a requirement that spans several rows be deleted only
          // once.
          this.predReqIdCleanupStmt.setLong(1, reqID);
          this.predReqIdCleanupStmt.execute();
        }
      }
      // Deduplicates links within the page by type UUID, requirement UUID, external id and label;
      // URL is ignored, so two rows differing only by URL give one insert, from the first row
      // seen.
      Set<ExternalLink> processed = new HashSet<ExternalLink>(page.size());      
      g_logger.debug("Processing rows...");
      getTracer().record(traceSource, "Processing page results", page.size());
      for (RESTResourceRow row : page) {        
        if (row == null)  {
          continue;  
        }
        // Deleted artifacts and rows without an external id add no link; pass one already removed
        // their old links if the requirement was found.
        if (row.IsDeleted) {
          g_logger.trace(row.URL + " deleted. Ignoring...");
          continue;
        }
        if (RRCUtil.isNullOrEmpty(row.External)) continue;
        ExternalLink extLink = new ExternalLink();
        getTracer().record(traceSource, "Processing [row]", row);
        extLink.external_id = row.External;
        extLink.label = row.ExternalLabel;
        extLink.url = row.ExternalURL;
        extLink.typeUUID = row.ExternalLinkType;
        extLink.reqUUID = row.UUID;
        Long id = reqIDs.get(row.UUID);
        // A requirement not found in pass one leaves predReqId at -1, and the existence check and
        // insert then use that value.
        extLink.predReqId = id == null ? -1 : id;
        g_logger.trace("Caching row...");
        // Because duplicates stop here, selectedRecordsCount counts distinct links, not rows.
        if (!processed.add(extLink)) continue;
        selectedRecordsCount++;
        getTracer().record(traceSource, "Checking if link exists [row]", row);
        // recordExists also fills extLink.linkTypeId, which insertRecord binds, so the check must
        // come before the insert.
        if (!recordExists(dwConnection, extLink)) {
          /*
           * Bad records are logged and skipped.
           */
          try {
            getTracer().record(traceSource, "Inserting [row]", row);
            insertRecord(dwConnection, extLink);
          } catch (Exception e) {
            failedRecordCount++;
            
            g_logger.error(String.format("Could not transform external link %s for %s", row.ExternalLabel, row.Name));
            g_logger.error("\t" + row.toString());
            /*
             * Don't rethrow exception unless we exceed failure threshold
             */
            if (failureThreshold > -1 && failedRecordCount > failureThreshold) {
              g_logger.warn(String.format("Failure threshold %s exceeded", this.failureThreshold));
              continueOnFailure = false;
              throw e;
            }
          }
        }
      }
      
      // Runs after all inserts so the decision sees this page's insert count.
      if (needsStatisticsUpdate()) {
        getTracer().record(traceSource, "Updating statistics");
        metrics.start(opStats, 1);
        FullTableName tableName = getTableNamesForStats()[0];
        getTracer().record(traceSource, "Updating statistics", tableName);
        g_logger.info("Updating statistics for " + tableName.getTableName());
        try {
          // Only the first table returned by getTableNamesForStats is refreshed.
          dwHelperService.updateStatistics(dwConnection, tableName.getSchema(), tableName.getTableName());
        } catch (TeamRepositoryException tre) {
          /*
           * Ok to swallow these error messages
           */
          g_logger.warn(tre.getMessage());
          getTracer().dump();
        }
        // Re-baselines so the next page measures from the refreshed count; this also happens when
        // the refresh itself failed and was only logged.
        resetInitialCounts();
        metrics.stop(opStats);
      }
      
      g_logger.info("Total Records Selected = " + this.selectedRecordsCount);
      g_logger.info("Total Records Inserted into DataWarehouse = " + this.insertedRecordsCount);
      g_logger.info("Total Records Updated in DataWarehouse = " + this.updatedRecordsCount);
      g_logger.info("Total Records Ignored in DataWarehouse = " + this.ignoredRecordsCount);

      g_logger.info("***********End to execute the Java ETL of " + this.getClass().getName()
          + "********************");

      return true;
    } catch (Exception e) {
      g_logger.error(e);
      getTracer().dump();
      return false;
    } finally {
      // The existence cache is scoped to one page; clearing it in finally keeps hits from a failed
      // page out of the next one.
      this.existingLinksForPage.clear();
      metrics.stop(metricsOp);
    }
  }

  /**
   * Builds six statements. The link type lookup and the requirement lookup read the ODS schema.
   * The delete, existence count, insert and full row count act on REQUIREMENT_EXTERNAL_LINK in the
   * CALM schema.
   */
  private void initPrepareStatements(Connection dwConn) throws SQLException {
    getTracer().record(getSource("initPrepareStatements(?)"), "CALL");
    this.linkTypeIdLookupStmt =
        dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName,
            "LINK_TYPE_ID", "REQUIREMENT_LINK_TYPE"));

    StringBuilder reqIdLookupSQL = new StringBuilder("SELECT REQUIREMENT_ID FROM ");
    reqIdLookupSQL.append(this.odsSchemaName).append(".REQUIREMENT WHERE EXTERNAL_ID = ? ");
    // Soft-deleted requirements are not matched, so pass one never cleans their links.
    reqIdLookupSQL.append(" AND ISSOFTDELETED = 0");
    this.predReqIdLookupStmt = dwConn.prepareStatement(reqIdLookupSQL.toString());
    

    StringBuilder reqIdCleanupSQL = new StringBuilder("DELETE FROM ");
    reqIdCleanupSQL.append(this.calmSchemaName).append(".REQUIREMENT_EXTERNAL_LINK WHERE PRED_REQUIREMENT_ID = ? ");
    this.predReqIdCleanupStmt = dwConn.prepareStatement(reqIdCleanupSQL.toString());


    StringBuilder extLinkExistsSQL = new StringBuilder("SELECT COUNT(*) FROM ");
    extLinkExistsSQL.append(this.calmSchemaName).append(".REQUIREMENT_EXTERNAL_LINK WHERE EXTERNAL_ID = ? ");
    extLinkExistsSQL.append(" AND PRED_REQUIREMENT_ID = ? AND EXTERNAL_LABEL = ? ");
    extLinkExistsSQL.append(" AND LINK_TYPE_ID = ?");
    this.extLinkExistsStmt = dwConn.prepareStatement(extLinkExistsSQL.toString());

    StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
    insertSQL.append(this.calmSchemaName).append(".REQUIREMENT_EXTERNAL_LINK (PRED_REQUIREMENT_ID, LINK_TYPE_ID, EXTERNAL_LABEL, EXTERNAL_URL, EXTERNAL_ID)");
    insertSQL.append(" VALUES (?,?,?,?,?)");
    this.insRecordStmt = dwConn.prepareStatement(insertSQL.toString());

    StringBuilder extCountSQL = new StringBuilder("SELECT COUNT(*) FROM ").append(this.calmSchemaName).append(".REQUIREMENT_EXTERNAL_LINK");
    this.countExtStmt = dwConn.prepareStatement(extCountSQL.toString());
  }

  /**
   * Holds links confirmed present in the table during the current page; lookups use
   * ExternalLink.equals, which ignores URL and the looked-up ids.
   */
  private Set<ExternalLink> existingLinksForPage = new HashSet<ExternalLink>();

  /**
   * A cache hit skips the database. A miss looks up the link type id and counts rows matching
   * external id, requirement id, label and type id. Only positive results are cached, so a link
   * inserted in this page is not cached, but execute's processed set already keeps it from
   * recurring.
   */
  private boolean recordExists(Connection dw, ExternalLink extLink) throws SQLException {
    /*
     * Existing links are looked up in the DataWarehouse; hits are cached in an in-memory HashSet for the page
     */
    g_logger.trace("Checking cache if row exists...");
    if (this.existingLinksForPage.contains(extLink)) {
      return true;
    }
    g_logger.debug("Looking up type id...");
    extLink.linkTypeId = RRCLookups.lookupByID(dw, extLink.typeUUID, this.linkTypeIdLookupStmt);
    this.extLinkExistsStmt.setString(1, extLink.external_id);
    this.extLinkExistsStmt.setLong(2, extLink.predReqId);
    this.extLinkExistsStmt.setString(3, extLink.label);
    this.extLinkExistsStmt.setLong(4, extLink.linkTypeId);    
    ResultSet r = extLinkExistsStmt.executeQuery();
    if (r.next() && r.getLong(1) > 0) {
      this.existingLinksForPage.add(extLink);
      return true;
    }
    return false;
  }

  /**
   * Binds the five columns from the link and its looked-up ids; on success both insert counters
   * rise, and on SQLException the link is logged and the exception rethrown to execute's
   * per-record handler.
   */
  private void insertRecord(Connection dw, ExternalLink extLink) throws SQLException {
    try {
      insRecordStmt.setLong(1, extLink.predReqId);
      insRecordStmt.setLong(2, extLink.linkTypeId);
      insRecordStmt.setString(3, extLink.label);
      insRecordStmt.setString(4, extLink.url);
      insRecordStmt.setString(5, extLink.external_id);
      insRecordStmt.execute();
      this.insertedExtCount++;
      this.insertedRecordsCount++;
    } catch (SQLException e) {
      g_logger.error(e);
      g_logger.error("\tFailed to insert external link: " + extLink.toString());
      throw e;
    }
  }

  /**
   * Closes each statement and nulls its field; execute must not be called on this instance
   * afterwards.
   */
  @Override
  public void cleanup() {
    g_logger.debug("Closing SQL statements...");
    RRCUtil.close(this.countExtStmt, g_logger); countExtStmt=null;
    RRCUtil.close(this.linkTypeIdLookupStmt, g_logger); linkTypeIdLookupStmt=null;
    RRCUtil.close(this.predReqIdLookupStmt, g_logger); predReqIdLookupStmt=null;
    RRCUtil.close(this.predReqIdCleanupStmt, g_logger); predReqIdCleanupStmt=null;
    RRCUtil.close(this.extLinkExistsStmt, g_logger); extLinkExistsStmt=null;
    RRCUtil.close(this.insRecordStmt, g_logger); insRecordStmt=null;
  }
  
  /**
   * Value holder for one link; both looked-up ids start at -1, the same not-found value execute
   * checks for requirements.
   */
  private class ExternalLink {
    String external_id = "";
    String label = "";
    String url = "";
    String typeUUID = "";
    String reqUUID = "";
    long linkTypeId = -1;
    long predReqId = -1;

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("external_id=").append(this.external_id);
      sb.append("; label=").append(this.label);
      sb.append("; typeUUID=").append(this.typeUUID);
      sb.append("; reqUUID=").append(this.reqUUID);
      sb.append("; url=").append(this.url);
      sb.append("; lookupLinkTypeId=").append(this.linkTypeId);
      sb.append("; lookupPredReqId=").append(this.predReqId);
      return sb.toString();
    }

    /**
     * Equality uses type UUID, requirement UUID, external id and label, the same fields hashCode
     * folds with multiplier 11; url, linkTypeId and predReqId are left out, so setting linkTypeId
     * after the link is in a set does not move its hash bucket.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ExternalLink)) return false;
      ExternalLink extLink = (ExternalLink) o;
      if (Objects.equals(this.typeUUID, extLink.typeUUID) && Objects.equals(this.reqUUID, extLink.reqUUID)
          && this.external_id.equals(extLink.external_id)
          && this.label.equals(extLink.label)) return true;
      return false;
    }
    
    @Override
    public int hashCode() {
      int hashCode = 1;
      hashCode = (hashCode * 11) + this.external_id.hashCode();
      hashCode = (hashCode * 11) + this.label.hashCode();
      hashCode = (hashCode * 11) + this.reqUUID.hashCode();
      hashCode = (hashCode * 11) + this.typeUUID.hashCode();
      return hashCode;
    }
  }
  
  @Override
  public boolean continueOnFailure() {
    // Becomes false only after the failure threshold is exceeded.
    return continueOnFailure;
  }

  @Override
  public boolean needsStatisticsUpdate() {
    // Below 200 rows in total no refresh is wanted. For example, 190 existing plus 15 inserted
    // gives 205, and shouldUpdateStats(200, 190, 15) returns true because the count crossed 200
    // during this run.
    if ((this.initialExtCount + this.insertedExtCount) < RRCJobETL.MIN_FOR_STATS)
      return false;
    else {
      boolean needs = RRCJobETL.shouldUpdateStats(RRCJobETL.MIN_FOR_STATS, this.initialExtCount, this.insertedExtCount);
      if (needs) {
        g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialExtCount, this.insertedExtCount, RRCExternalLinkETL.TABLE_NAME));
      }
      return needs;
    }
  }

  @Override
  public FullTableName[] getTableNamesForStats() {
    FullTableName[] tNames = new FullTableName[1];
    tNames[0] = new FullTableName(this.calmSchemaName, RRCExternalLinkETL.TABLE_NAME);
    return tNames;
  }

  @Override
  public boolean execute(Connection dwConnection, Connection rds,
      String odsSchemaName, String calmSchemaName, String dwSchemaName,
      String resourceGroupName, String resourceGroupId, String modifiedSince,
      Log logger, String dbVendor, int failureThreshold) {
    return false;
  }
}
