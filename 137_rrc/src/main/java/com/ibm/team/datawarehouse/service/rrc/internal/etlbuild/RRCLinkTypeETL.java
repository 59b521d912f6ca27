/*
 * Loads requirement link types fetched over REST into the REQUIREMENT_LINK_TYPE table of the
 * operational data store schema, inserting unknown types and updating known ones. The constructor
 * prepares every SQL statement on one connection and records the table's starting row count, so an
 * instance has to be built before execute is called and cleanup should follow the last call. For
 * each row, execute optionally filters it, copies it into a LinkType, marks its project's class,
 * then runs transformRecord, which resolves the project and link type ids and hands the record to
 * loadRecordIntoDW to insert or update. The counters live on the instance, so they add up over
 * repeated execute calls and drive the later statistics refresh.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTLinkTypeRow;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RRCLinkTypeETL extends RRCJobETL
{
  public static final String DEPRECATED_LINK_TYPE_DECOMPOSITION = "Decomposition";
  public static final String DEPRECATED_DECOMPOSITION_PARENT_IDENTIFIER_LABEL = "Parent Of";
  public static final String DEPRECATED_DECOMPOSITION_CHILD_IDENTIFIER_LABEL = "Child Of";
  public static final String TABLE_NAME = "REQUIREMENT_LINK_TYPE";
  
  /**
   * Value written to PROJECT_CLASS_ID for each project that owns at least one processed link type.
   */
  private static final int RM_PRJ_CLASS_ID = 10;

  /**
   * Run counters are instance fields, not locals, so they keep growing across execute calls on the
   * same object.
   */
  private long selectedRecordsCount = 0;
  private long insertedTypesCount = 0;
  private long insertedRecordsCount = 0;
  private long ignoredRecordsCount = 0;
  private long updatedRecordsCount = 0;
  private long failedRecordCount = 0;
  /**
   * Becomes false only once the failure threshold is exceeded, and is reported through
   * continueOnFailure().
   */
  private boolean continueOnFailure = true;
  
  /**
   * Together with insertedTypesCount, this decides in needsStatisticsUpdate whether the table has
   * grown enough to refresh statistics.
   */
  private int initialTypesCount = 0; // number of entries in table before inserts
  private PreparedStatement countTypesStmt = null;
  
  private boolean statementsPrepared = false;

  private PreparedStatement linkTypeIdLookupStmt = null;
  private PreparedStatement projectIdLookupStmt = null;
  private PreparedStatement projectTypeUpdStmt = null;
  private PreparedStatement linkTypeIdMaxValStmt = null;
  private PreparedStatement insertRecordStmt = null;
  private PreparedStatement updateRecordStmt = null;
  private PreparedStatement cleanupRecordStmt = null;
  
  private static final Log g_logger = LogFactory.getLog(RRCLinkTypeETL.class);

  /**
   * Every statement is prepared on conn here, so execute must later be given a connection on which
   * these statements are valid.
   */
  public RRCLinkTypeETL(Connection conn,  IInternalDataWarehouseService dwHelperService, int failureThreshold, RRCETLMetrics metrics, 
      boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo)
      throws SQLException, TeamRepositoryException
  {
    super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);

    if (!statementsPrepared) {
      initPrepareStatements(conn);
      statementsPrepared = true;
    }
    
    resetInitialCounts();
  }

  /**
   * Takes a new row-count baseline and zeroes the insert count, so growth is measured from this
   * point; it runs at construction and again after each statistics refresh.
   */
  private void resetInitialCounts() throws SQLException {
    getTracer().record(getSource("resetInitialCounts()"), "CALL"); //$NON-NLS-1$
    
    initialTypesCount = getRowsCount(countTypesStmt);
    insertedTypesCount = 0;
  }

  
  /**
   * Returns false when any exception escapes the loop, including a rethrown transform failure or a
   * failed project-class update, and the rows after it in the array are then left unprocessed; a
   * null array counts as success.
   */
  public boolean execute(Connection dwConnection, RESTLinkTypeRow[] types, String modifiedSince)
  {
    String traceSource = getSource("execute(?,...)"); //$NON-NLS-1$ 
    getTracer().record(traceSource, "CALL"); //$NON-NLS-1$
    try
    {
      g_logger.info("***********Start to execute the Java ETL of " + getClass().getName() + "********************");
      if(types == null){
        getTracer().record(traceSource, "Page is null"); //$NON-NLS-1$
        g_logger.warn("No types detected!");
        return true;
      }
      // projects whose class has already been updated in this run
      Set<String> processed = new HashSet<String>(1);
      getTracer().record(traceSource, "Processing page results", Integer.valueOf(types.length)); //$NON-NLS-1$
      for (int i = 0; i < types.length; i++)
      {
        RESTLinkTypeRow row = types[i];
        if (row != null) {
          // With filtering on, a row missing its URL, UUID, project UUID or name is logged and
          // skipped; it is not counted as selected or failed.
          if (filterRowsON()) {
            // important for these fields to have a value..
            if (RRCUtil.isNullOrEmpty(row.URL)) {
              RRCETLFilter.warning(getClass(), "No type url detected for the artifact. Filtering row:");
              RRCETLFilter.warning(getClass(),row.toString());
              continue;
            }
            if (RRCUtil.isNullOrEmpty(row.UUID)) {
              RRCETLFilter.warning(getClass(), "No type external identifier detected. Filtering row:");
              RRCETLFilter.warning(getClass(), row.toString());
              continue;
            }
            if (RRCUtil.isNullOrEmpty(row.ProjectUUID)) {
              RRCETLFilter.warning(getClass(), "No project identifier detected. Filtering row:");
              RRCETLFilter.warning(getClass(), row.toString());
              continue;
            }
            if (RRCUtil.isNullOrEmpty(row.Name)) {
              RRCETLFilter.warning(getClass(), "No name detected. Filtering row:");
              RRCETLFilter.warning(getClass(), row.toString());
              continue;
            }
          }

          LinkType linkType = new LinkType();
          linkType.datasourceId = row.DATASOURCE_ID;
          linkType.name = row.Name;
          if (row.URL != null) {
            getTracer().record(traceSource, "Extracting external key 2 [row]", row); //$NON-NLS-1$
            // Keeps the text after the last slash, e.g. a URL ending in "/types/_lt7" gives
            // "_lt7"; a URL with no slash gives -1 + 1 = 0 and keeps the whole string.
            linkType.externalKey2 = row.URL.substring(row.URL.lastIndexOf('/') + 1);
          }
          
          getTracer().record(traceSource, "Processing [row]", row); //$NON-NLS-1$
          linkType.UUID = row.UUID;
          linkType.projectUUID = row.ProjectUUID;
          linkType.objectToSubject = row.ObjectToSubjectLabel;
          linkType.subjectToObject = row.SubjectToObjectLabel;
          linkType.URL = row.URL;
          selectedRecordsCount++;

          // Set.add returns false for a repeat, so each distinct project UUID is updated only once
          // per call; this statement sits outside the per-row try, so its SQLException aborts the
          // whole call.
          if (linkType.projectUUID!=null && processed.add(linkType.projectUUID))
          {
            getTracer().record(traceSource, "Updating project type [row]", row); //$NON-NLS-1$
            projectTypeUpdStmt.setInt(1, RM_PRJ_CLASS_ID);
            projectTypeUpdStmt.setString(2, linkType.projectUUID);
            
            projectTypeUpdStmt.execute();
          }
          
          // Transform failures are counted and skipped until the count passes the threshold. With
          // a threshold of 2, the third failure is rethrown and execute returns false. A threshold
          // of -1 never stops the loop.
          try {
            getTracer().record(traceSource, "Transforming [row]", row); //$NON-NLS-1$
            transformRecord(dwConnection, linkType);
          } catch (Exception e) {
            failedRecordCount++;
            
            g_logger.error(String.format("Could not transform link type %s", linkType.subjectToObject));
            g_logger.error("\t" + row.toString());
            if (this.failureThreshold > -1 && failedRecordCount > this.failureThreshold) {
              g_logger.warn(String.format("Failure threshold %s exceeded", this.failureThreshold));
              continueOnFailure = false;
              throw e; // don't continue
            }
          }
          
        }
      }
      
      // Checked once after all rows, using the counts taken before and after the inserts; after a
      // refresh the baseline is retaken so the same growth does not trigger again.
      if (needsStatisticsUpdate()) {
        g_logger.info("Updating statistics for " + TABLE_NAME);
        metrics.start("Updating RRC tables statistics", 1); //$NON-NLS-1$
        getTracer().record(traceSource, "Updating statistics", TABLE_NAME); //$NON-NLS-1$
        try {
          dwHelperService.updateStatistics(dwConnection, odsSchemaName, TABLE_NAME);
        } catch (TeamRepositoryException e) {
          g_logger.warn(e.getMessage());
          getTracer().dump(); // exception not propagated, but code below could fail, so dump tracer
        }
        resetInitialCounts();
        metrics.stop("Updating RRC tables statistics"); //$NON-NLS-1$
      }
      
      g_logger.info("Total Records Selected = " + selectedRecordsCount);
      g_logger.info("Total Records Inserted into DataWarehouse = " + insertedRecordsCount);
      g_logger.info("Total Records Updated in DataWarehouse = " + updatedRecordsCount);
      g_logger.info("Total Records Ignored in DataWarehouse = " + ignoredRecordsCount);
      g_logger.info("***********End to execute the Java ETL of " + getClass().getName() + "********************");	  
    }
    catch (Exception e) {
      g_logger.error(e);
      getTracer().dump(); 
      return false;
    }
    
    return true;
  }
  
  /**
   * Builds each statement by appending odsSchemaName to fixed SQL, so that schema must already be
   * set by the superclass constructor before this runs.
   */
  private void initPrepareStatements(Connection dwConn) throws SQLException
  {
    getTracer().record(getSource("initPrepareStatements(?)"), "CALL"); //$NON-NLS-1$
    
    StringBuilder projectIdLookupSQL = new StringBuilder("SELECT PROJECT_ID FROM ");
    projectIdLookupSQL.append(odsSchemaName);
    projectIdLookupSQL.append(".PROJECT WHERE EXTERNAL_ID = ? ");
    projectIdLookupSQL.append(" AND ISSOFTDELETED = 0");
    // Soft-deleted projects are excluded, so a link type whose project is soft-deleted fails its
    // lookup.
    projectIdLookupStmt = dwConn.prepareStatement(projectIdLookupSQL.toString());

    StringBuilder projectTypeUpdSQL = new StringBuilder("UPDATE ");
    projectTypeUpdSQL.append(odsSchemaName);
    projectTypeUpdSQL.append(".PROJECT SET PROJECT_CLASS_ID = ? ");
    projectTypeUpdSQL.append("WHERE EXTERNAL_ID = ?");
    projectTypeUpdStmt = dwConn.prepareStatement(projectTypeUpdSQL.toString());
    
    StringBuilder linkTypeIdLookupSQL = new StringBuilder("SELECT LINK_TYPE_ID FROM ");
    linkTypeIdLookupSQL.append(odsSchemaName);
    // The lookup is by external id alone, without project, so the same external id always maps to
    // one existing row whatever project it arrives with.
    linkTypeIdLookupSQL.append(".REQUIREMENT_LINK_TYPE WHERE EXTERNAL_ID = ? ");
    linkTypeIdLookupStmt = dwConn.prepareStatement(linkTypeIdLookupSQL.toString());
    
    // The next id for an insert comes from this maximum rather than from a database sequence.
    StringBuilder linkTypeIdMaxValSQL = new StringBuilder("SELECT MAX(LINK_TYPE_ID) FROM ");
    linkTypeIdMaxValSQL.append(odsSchemaName);
    linkTypeIdMaxValSQL.append(".REQUIREMENT_LINK_TYPE ");
    linkTypeIdMaxValStmt = dwConn.prepareStatement(linkTypeIdMaxValSQL.toString());

    
    StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
    insertSQL.append(odsSchemaName);
    insertSQL.append(".REQUIREMENT_LINK_TYPE (LINK_TYPE_ID, EXTERNAL_ID, NAME, PROJECT_ID, ");
    insertSQL.append(" PRED_REQUIREMENT_LINK_LABEL, SUCC_REQUIREMENT_LINK_LABEL, EXTERNAL_KEY2, ");
    insertSQL.append(" SOURCE_ID, URL)");
    // Nine placeholders, bound in this column order by insertRecord.
    insertSQL.append(" VALUES (?,?,?,?,?,?,?,?,?)");
    insertRecordStmt = dwConn.prepareStatement(insertSQL.toString());
    
    StringBuilder updateSQL = new StringBuilder("UPDATE ");
    updateSQL.append(odsSchemaName);
    // PROJECT_ID and SOURCE_ID are not in this list, so an update keeps the values written at
    // insert time.
    updateSQL.append(".REQUIREMENT_LINK_TYPE SET EXTERNAL_ID = ?, EXTERNAL_KEY2 = ?, ");
    updateSQL.append(" NAME = ?, PRED_REQUIREMENT_LINK_LABEL = ?, SUCC_REQUIREMENT_LINK_LABEL = ?, ");
    updateSQL.append(" URL=?, ISSOFTDELETED = ?, REC_DATETIME = ? ");
    updateSQL.append(" WHERE LINK_TYPE_ID = ? ");
    updateRecordStmt = dwConn.prepareStatement(updateSQL.toString());

    StringBuilder cleanSQL = new StringBuilder("UPDATE ");
    cleanSQL.append(odsSchemaName);
    cleanSQL.append(".REQUIREMENT_LINK_TYPE SET ISSOFTDELETED = 1 ");
    cleanSQL.append(" WHERE LINK_TYPE_ID > -1 AND PROJECT_ID = ?");
    cleanupRecordStmt = dwConn.prepareStatement(cleanSQL.toString());

    StringBuilder typesCountSQL = new StringBuilder("SELECT COUNT(*) FROM ");
    typesCountSQL.append(odsSchemaName);
    typesCountSQL.append(".REQUIREMENT_LINK_TYPE ");
    countTypesStmt = dwConn.prepareStatement(typesCountSQL.toString());
    
  }
  
  /**
   * Returns the first matching PROJECT_ID, or -1 when no row matches or the query throws; the
   * caller treats -1 as "not found" in both cases.
   */
  private long lookupProjectId(String uuid) {
    ResultSet projectIdLookupRS = null;
      
    try {
      projectIdLookupStmt.setString(1, uuid);

      projectIdLookupRS = projectIdLookupStmt.executeQuery();          
      if (projectIdLookupRS.next()) {
        return projectIdLookupRS.getLong(1); 
      }
      // attempt to lookup table for uuid; not found would return -1
      return -1; 
    } catch (SQLException ex) {
      g_logger.error(ex.getMessage());
      g_logger.warn("Could not lookup project id for " + uuid);
      return -1;
    } finally {
      RRCUtil.close(projectIdLookupRS, g_logger);
    }
  }
  
  /**
   * Fills projectId and linkTypeId on the LinkType, then passes it on to be stored; any
   * SQLException reaches execute, where it counts as one failed record.
   */
  private void transformRecord(Connection con, Object record) throws SQLException {
    getTracer().record(getSource("transformRecord(?, record)"), "CALL", record); //$NON-NLS-1$
    ResultSet linkTypeIdLookupRS = null;
    LinkType linkType = (LinkType) record;

    try {    
      linkType.projectId = lookupProjectId(linkType.projectUUID);
      
      if (linkType.projectId == -1) { // not found
        g_logger.warn("No project found for id " + linkType.projectUUID);
        // An SQLException with no message is used purely to make execute count this row as failed.
        throw new SQLException(); // fail record
      }
    
      linkTypeIdLookupStmt.setString(1, linkType.UUID);

      linkTypeIdLookupRS = linkTypeIdLookupStmt.executeQuery();
      // Stays -1 when no row has this external id, which tells loadRecordIntoDW to insert.
      long linkTypeId = -1;
      if (linkTypeIdLookupRS.next()) {
        linkTypeId = linkTypeIdLookupRS.getLong(1); 
      }
      
      linkType.linkTypeId = linkTypeId;
    
      loadRecordIntoDW(con, linkType);
      
    } finally {
      RRCUtil.close(linkTypeIdLookupRS, g_logger);
    }
  }

  /**
   * Chooses insert or update from linkTypeId: -1 means new, any other value is the existing row to
   * update.
   */
  private void loadRecordIntoDW(Connection con, Object record) throws SQLException 
  {
    getTracer().record(getSource("loadRecordIntoDW(?, record)"), "CALL", record); //$NON-NLS-1$
    ResultSet linkTypeIdMaxValRS = null;
    LinkType linkType = (LinkType) record;
    long linkTypeId = linkType.linkTypeId;
    
    try {
      if(linkTypeId == -1)
      {
        linkTypeIdMaxValRS = linkTypeIdMaxValStmt.executeQuery();
        // MAX over an empty table gives SQL NULL, which getLong reads as 0, so the first id is 1;
        // with a maximum of 41 the new id is 42.
        if(linkTypeIdMaxValRS.next()) 
          linkTypeId = linkTypeIdMaxValRS.getLong(1);
        linkType.linkTypeId = linkTypeId+1;
        insertRecord(con, linkType);
      }
      else 
      {
        updateRecord(con, linkType);
      }
    } finally {
      RRCUtil.close(linkTypeIdMaxValRS, g_logger);
    }
  }

  /**
   * The predecessor label receives subjectToObject and the successor label receives
   * objectToSubject; both counters rise only after the insert succeeds, and an error is logged and
   * rethrown.
   */
  private void insertRecord(Connection dw, LinkType linkType) throws SQLException
  {
    try {
      insertRecordStmt.setLong(1, linkType.linkTypeId);  
      insertRecordStmt.setString(2, linkType.UUID);
      insertRecordStmt.setString(3, linkType.name);
      insertRecordStmt.setLong(4, linkType.projectId);
      insertRecordStmt.setString(5, linkType.subjectToObject);
      insertRecordStmt.setString(6, linkType.objectToSubject);
      insertRecordStmt.setString(7, linkType.externalKey2);
      insertRecordStmt.setString(8, linkType.datasourceId);
      insertRecordStmt.setString(9, linkType.URL);
      
      insertRecordStmt.execute();
      
      insertedRecordsCount++;
      insertedTypesCount++;
    }
    catch (SQLException e)
    {
      g_logger.error(e);
      g_logger.error("\tFailed to insert link type: " + linkType.toString());
      throw e;
    }
  }
  
  /**
   * Rewrites the descriptive columns for an existing row, clears ISSOFTDELETED so a soft-deleted
   * type is restored, and stamps REC_DATETIME with the current time.
   */
  private void updateRecord(Connection dw, LinkType linkType) throws SQLException
  {
    try {
      updateRecordStmt.setString(1, linkType.UUID);
      updateRecordStmt.setString(2, linkType.externalKey2);
      updateRecordStmt.setString(3, linkType.name);
      updateRecordStmt.setString(4, linkType.subjectToObject);
      updateRecordStmt.setString(5, linkType.objectToSubject);
      updateRecordStmt.setString(6, linkType.URL);
      updateRecordStmt.setInt(7, 0);
      updateRecordStmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
      updateRecordStmt.setLong(9, linkType.linkTypeId);
      
      updateRecordStmt.execute();      
      updatedRecordsCount++;
    }
    catch (SQLException e)
    {
      g_logger.error(e);
      g_logger.error("\tFailed to update link type: " + linkType.toString());
      throw e;
    }
  }  
  
  /**
   * Carries one row's values from execute through transformRecord and loadRecordIntoDW; projectId
   * and linkTypeId use -1 until looked up.
   */
  private class LinkType {
    String name = null;
    String UUID = null;
    String datasourceId = null;
    String externalKey2 = null;
    String subjectToObject = null;
    String objectToSubject = null;
    String projectUUID = null;
    String URL = null;
    
    long projectId = -1;
    long linkTypeId = -1;
    
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("name="); sb.append(name);
      sb.append("; UUID="); sb.append(UUID);
      sb.append("; datasrcId="); sb.append(datasourceId);
      sb.append("; extKey2="); sb.append(externalKey2);
      sb.append("; subjToObj="); sb.append(subjectToObject);
      sb.append("; objToSubj="); sb.append(objectToSubject);
      sb.append("; projectUUID="); sb.append(projectUUID);
      sb.append("; URL="); sb.append(URL);    
      sb.append("; lookupPrjId="); sb.append(projectId);
      sb.append("; lookupLnkTypeId="); sb.append(linkTypeId);
      return sb.toString();
    }
  }
  
  /**
   * False only after the failure threshold has been exceeded.
   */
  @Override
  public boolean continueOnFailure() {
    return continueOnFailure;
  }
  
  /**
   * Does nothing and reports failure; link types are loaded only through the RESTLinkTypeRow[]
   * overload.
   */
  @Override
  public boolean execute(Connection dwConnection, Connection rds, String odsSchemaName,
      String calmSchemaName, String dwSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince,
      Log logger, String dbVendor, int failureThreshold) {
    return false;
  }
  
  /**
   * Closes every prepared statement and drops its reference; the instance cannot load rows after
   * this.
   */
  @Override
  public void cleanup() {
    g_logger.debug("Closing SQL statements...");
    
    RRCUtil.close(countTypesStmt, g_logger);
    countTypesStmt = null;
    
    RRCUtil.close(linkTypeIdLookupStmt, g_logger);
    linkTypeIdLookupStmt = null;
    
    RRCUtil.close(projectIdLookupStmt, g_logger);
    projectIdLookupStmt = null;
    
    RRCUtil.close(projectTypeUpdStmt, g_logger);
    projectTypeUpdStmt = null;
    
    RRCUtil.close(linkTypeIdMaxValStmt, g_logger);
    linkTypeIdMaxValStmt = null;
    
    RRCUtil.close(insertRecordStmt, g_logger);
    insertRecordStmt = null;
    
    RRCUtil.close(updateRecordStmt, g_logger);
    updateRecordStmt = null;
    
    RRCUtil.close(cleanupRecordStmt, g_logger);
    cleanupRecordStmt = null;
  }

  @Override
  public boolean needsStatisticsUpdate() {
    int start = 100;
    if (initialTypesCount + insertedTypesCount < start) return false;

    boolean needs = shouldUpdateStats(start, initialTypesCount, insertedTypesCount);
    if (needs) {
      g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", initialTypesCount, insertedTypesCount, TABLE_NAME));
    }

    return needs;
  } 
  
  /**
   * Does nothing and reports failure; resource-row pages are not handled here.
   */
  @Override
  @Deprecated
  public boolean execute(Connection dwConnection, List<RESTResourceRow> page,
      String modifiedSince) {
    return false;
  }
  
  @Override
  public FullTableName[] getTableNamesForStats () {
    FullTableName[] tNames = new FullTableName[1];
    tNames[0] = new FullTableName(odsSchemaName, TABLE_NAME);
    return tNames;
  }

}
