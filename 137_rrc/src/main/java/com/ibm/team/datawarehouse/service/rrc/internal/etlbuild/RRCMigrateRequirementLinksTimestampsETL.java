/*
 * Rebuilds requirement-to-requirement link rows in the warehouse REQUIREMENT_HIERARCHY table from
 * pages of REST resource rows. The constructor prepares the SQL statements once on the connection
 * it is given. The page-based execute then resolves each row's requirement by external id, deletes
 * that requirement's predecessor links the first time it appears in the page, and reinserts
 * non-decomposition links through reloadLinks and loadRecordIntoDW. Deleted, inserted and failed
 * counts live on the instance across pages. cleanup closes the statements, which stay bound to the
 * constructor's connection.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RRCMigrateRequirementLinksTimestampsETL extends RRCJobETL implements IRRCODSETLBuild
{
  // Table Names and columns
  
  public static final String REQUIREMENT_LINK_TYPE_TABLE = "REQUIREMENT_LINK_TYPE";
  public static final String REQUIREMENT_TABLE_NAME = "REQUIREMENT";
 
  /**
   * Link mapping table: the delete, existence-check and insert statements all target it, and it is
   * the table reported for statistics.
   */
  private static final String TABLE_REQ_HIERARCHY_MAP = "REQUIREMENT_HIERARCHY"; 

  
  /**
   * Running totals for every execute call on this instance; nothing resets them, so the totals
   * logged at the end of a page include earlier pages.
   */
  private long insertedRecordsCount=0;
  private long deletedRecordsCount=0;
  /**
   * Counts rows whose transform threw; compared with failureThreshold in execute.
   */
  private long failedRecordCount = 0;
  
  /**
   * Cleared only when the failure threshold is exceeded, and reported through continueOnFailure().
   */
  private boolean continueOnFailure = true;
  /**
   * A new instance always starts false, so the constructor always prepares the statements exactly
   * once.
   */
  private boolean statementsPrepared = false;
 

  // Prepared statements used as part of ETL pipeline.
  private PreparedStatement requirementLookupStmt = null;
  private PreparedStatement requirementCountStmt = null;
  private PreparedStatement reqmntIdLookupStmt = null;
  private PreparedStatement lnkTypeIdLookupStmt = null;
  private PreparedStatement linkTypeLookupStmt = null;
  private PreparedStatement resourceIdLookupStmt = null;
  private PreparedStatement projectIdLookupStmt = null;
  private PreparedStatement reqClassLookupStmt = null;
  private PreparedStatement updateRequirementStmt = null;  
  private PreparedStatement deletePredessorLinks = null;
  private PreparedStatement reqmntHierLookupStmt = null;
  private PreparedStatement insertReqmntHierRecordStmt = null;
  private static final Log g_logger = LogFactory.getLog(RRCMigrateRequirementLinksTimestampsETL.class);
  /**
   * The same operation name is passed to metrics.start and metrics.stop so the two calls pair up.
   */
  private String metricsOp = "RRC Requirement Links Migration Job";
  
  public RRCMigrateRequirementLinksTimestampsETL(Connection conn, IInternalDataWarehouseService dwHelperService, int failureThreshold, RRCETLMetrics metrics,
      boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo) throws SQLException, TeamRepositoryException
  {
    // initPrepareStatements reads the inherited odsSchemaName and dwHelperService, so it runs only
    // after this super call.
    super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);
    if (!statementsPrepared)
    {
      // Create all prepared statements used when figuring out references (links)
      initPrepareStatements(conn);
      statementsPrepared = true;
    }
  }
  
  /**
   * Check whether any requirement with the given source resource exists.
   * 
   * @param resourceId source id of the requirements
   * @return true if at least one requirement has the given source id
   * @throws SQLException
   */
  public boolean needsMigration(String resourceId) throws SQLException
  {
    getTracer().record("needsMigration(resourceId)", "CALL", resourceId);
    // Both possible outcomes come from the count: three matching rows give true, zero rows give
    // false.
    boolean needs = true;
    ResultSet count = null;
    try {
      requirementCountStmt.setString(1, resourceId);
      count = requirementCountStmt.executeQuery();
      // COUNT(*) always yields exactly one row, so next() is not checked.
      count.next();
      needs = (count.getLong(1) > 0);
    } finally {
      // Closes the result set even when the query throws; the exception still reaches the caller.
      RRCUtil.close(count, g_logger);
    }
    return needs;
  }
  /**
   * Retrieve requirement links.
   * 
   * For each requirement of the page that is found in DW, its existing links
   * are deleted once and then the links from the page rows are reloaded into DW.
   * 
   */
  @Override
  public boolean execute(Connection dwConnection, List<RESTResourceRow> page, String modifiedSince) {
    String traceSource = getSource("execute(?,...)");
    getTracer().record(traceSource,"CALL");

    metrics.start(metricsOp, 3);
    g_logger.info("***********Start to execute the Java ETL of "+this.getClass().getName()+"********************");
    
    // A null page is treated as success with nothing done; it returns before the try block.
    if (page == null) {
      getTracer().record(traceSource,"Page is null");
      g_logger.debug("Null page; no more pages?");
      return true;
    }
   
    try{   
      // One holder is reused for every row; reset() at the start of each row keeps ids and flags
      // from leaking between rows.
      RequirementLinks reqLinks = new RequirementLinks();

      // Compile a list of UUIDs for requirement that we already cleaned
      Set<String> needsCleanup = new HashSet<String>(page.size());
      // Compile a list of UUIDs for requirements not found in mapping table
      Set<String> notFound = new HashSet<String>(page.size());

      // Both sets are created for each call, so they only deduplicate rows within this one page.
      getTracer().record(traceSource, "Processing page results",page.size());
      //Iterating the page returned by DataReader.
      for (RESTResourceRow row : page)
      {
    	  // Null and deleted rows are skipped without counting as failures.
    	  if(row == null || row.IsDeleted) 
    		  continue;

    	  // Several rows can carry different links of the same artifact, so once a UUID is known
    	  // to be missing its later rows skip the database lookup.
    	  if (notFound.contains(row.UUID)) {
    	    // No need to repeat link lookup when different links are on the same artifact
    	    continue;
    	  }
    	  
    	  // The URL and UUID checks apply only when row filtering is on; otherwise an empty UUID
    	  // still goes to the lookup.
    	  if (filterRowsON())
    	  {
          if (RRCUtil.isNullOrEmpty(row.URL))
          {
            RRCETLFilter.warning(getClass(), "No url detected for the artifact. Filtering row:");
            RRCETLFilter.warning(getClass(), row.toString());
            continue;
          }
          if (RRCUtil.isNullOrEmpty(row.UUID))
          {
            RRCETLFilter.warning(getClass(), "No external identifier detected for the artifact. Filtering row:");
            RRCETLFilter.warning(getClass(), row.toString());
            continue;
          }
        }
          
    	  reqLinks.reset();
          // capture the main identifiers (aka lookup keys)
    	  reqLinks.name = row.Name;
    	  reqLinks.uuid = row.UUID;
    	  reqLinks.format = row.Format;
    	  reqLinks.url = row.URL;
    	  reqLinks.datasourceId = row.DATASOURCE_ID;
    	  // capture link information
    	  
    	  reqLinks.linkTypeUUID = row.GenericLinkTypeUUID;
          reqLinks.linkTypeName = row.GenericLinkTypeName;
          reqLinks.genericLink = row.GenericLink;
          reqLinks.genericLinkURL = row.GenericLinkURL;
          
          // On newer versions the direction comes from flags on the row. On older ones it is taken
          // from the link title, and only for links whose type name is "Decomposition".
          if (versionIsAtLeast402or403()) {
            // From 4.0.2 the REQ resource has isChild and isParent fields
            // that tell if this is a child link on a parent or vice versa
            // regardless of link type
            reqLinks.isChild = row.isChild;
            reqLinks.isParent = row.isParent;
          }
          else if ("Decomposition".equals(reqLinks.linkTypeName)){
            // Before 4.0.2 the generic link field may carry a link to parent/child 
            // and the title of that link tells the direction (Parent Of / Child Of)
            reqLinks.decomposition = row.GenericLink;
            if (!RRCUtil.isNullOrEmpty(row.GenericLink)){
              if ("Parent Of".equals(row.GenericLinkTitle)) {
                reqLinks.isParent = true;
              }
              else if ("Child Of".equals(row.GenericLinkTitle)) {
                reqLinks.isChild = true;
              }
            }
          }

          try {
            // The lookup leaves requirementId at -1 when no requirement has this external id.
            lookupRequirement(dwConnection, reqLinks, requirementLookupStmt);

            // A soft-deleted requirement is handled like a missing one. Its UUID goes into
            // notFound so later rows for it are skipped early.
            if (-1 == reqLinks.requirementId || 1 == reqLinks.isSoftDeleted)
            {
              g_logger.debug(reqLinks.url + " not found; skipping...");
              notFound.add(reqLinks.uuid);
              continue;
            } else if (needsCleanup.add(reqLinks.uuid)) {
              String msg = "Cleaning up requirement links";
              getTracer().record(traceSource, msg, row);
              g_logger.debug("Cleaning up links for " + reqLinks.requirementId + " -> " + row.URL);
              cleanupRequirement(dwConnection, reqLinks);
            } else {
              g_logger.debug(reqLinks.requirementId + " already cleaned; skipping...");
            }
            

            // Collections and Modules get their old links removed but none loaded.
            if ("Collection".equals(reqLinks.format) ||
                "Module".equals(reqLinks.format)) {
              g_logger.debug("Skipping " + reqLinks.format + " " + row.URL);
              continue;
            }
            
            if (versionIsAtLeast402or403()) {
              // Parent/child (decomposition) links are not loaded here
              if (reqLinks.isChild || reqLinks.isParent) {
                g_logger.debug("Skipping decomposition link for " + row.GenericLinkURL);
                continue;
              }
            }
            else if ("Decomposition".equals(reqLinks.linkTypeName)) {
              // Older versions: decomposition links are not loaded here either
              g_logger.debug("Skipping decomposition link for " + row.GenericLinkURL);
              continue;
            }
            
            // Loading happens only after cleanup, so the links reinserted here are not deleted
            // again by a later row of the same requirement in this page.
            reloadLinks(dwConnection, reqLinks);

          } catch (Exception e) {
            // Any exception from lookup, cleanup or reload counts as one failure, and the loop
            // goes on to the next row.
            failedRecordCount++;
            g_logger
                .error(String.format("Could not transform requirement %s", reqLinks.name));
            g_logger.error("\t"+row.toString());

            // A threshold of -1 disables the limit. With a threshold of 2, the third failure (3 >
            // 2) clears continueOnFailure and rethrows, which ends the page. The counter is
            // cumulative, so failures from earlier pages count too.
            if (failureThreshold > -1 && (failedRecordCount > failureThreshold))
            {
              g_logger.warn(String.format("Failure threshold %s exceeded", failureThreshold));
              continueOnFailure = false;
              throw e;
            }
          }
      }
      
      g_logger.info("Total Cleaned Records = " + deletedRecordsCount);
      g_logger.info("Total Records Inserted in DataWarehouse = " + insertedRecordsCount);
      
      g_logger.info("***********End to execute the Java ETL of "+this.getClass().getName()+"********************");
      
      return true;
    } catch (Exception e) {
      g_logger.error(e);
      getTracer().dump();
      return false;
    } finally {
      metrics.stop(metricsOp);
    }
  }

  /**
   * Reload the link of a requirement resource (for the DW).
   * 
   * @param dwConnection
   * @param record the requirement and its link
   * @throws SQLException
   */
  
  private void reloadLinks(Connection dwConnection, RequirementLinks record) throws SQLException
  {
	  g_logger.trace("Reload links for "+record.toString());

	  getTracer().record(getSource("reloadLinks(?, record)"),"CALL", record);
	  
	  // This is the same object passed in, so the ids resolved below are written back into the
	  // caller's holder.
	  RequirementLinks rqmtLinks=record;
    	  try {	  
    		  // When the row has no generic link, genericLinkId stays at -1 and loadRecordIntoDW
    		  // ignores the record.
    		  if (!RRCUtil.isNullOrEmpty(rqmtLinks.genericLink)){
	   			  rqmtLinks.genericLinkId = RRCLookups.lookupByID(dwConnection, rqmtLinks.genericLink,  reqmntIdLookupStmt);
	   			  // A target that resolves to no requirement id is not a
	   			  // requirement-to-requirement link. It is dropped quietly and not counted as a
	   			  // failure.
	   			  if (rqmtLinks.genericLinkId == -1) {
	   				  g_logger.trace("Link "+rqmtLinks.genericLinkURL+" does not point to another requirement");
	   				  return;
	   			  }
	   		  }
	   		  if (!RRCUtil.isNullOrEmpty(rqmtLinks.linkTypeUUID)){
	   			  rqmtLinks.linkTypeId = RRCLookups.lookupByID(dwConnection, rqmtLinks.linkTypeUUID,  lnkTypeIdLookupStmt);
	   			  // An unresolved link type only logs a warning here. The -1 id then makes
	   			  // loadRecordIntoDW skip the insert.
	   			  if (rqmtLinks.linkTypeId == -1) {
	   				  g_logger.warn("Could not identify the link type for "+rqmtLinks.linkTypeName);
	   			  }
	   		  }
	   		  g_logger.trace("Loading link for "+rqmtLinks.requirementId+", "+rqmtLinks.genericLinkId+", "+rqmtLinks.linkTypeId+", "+rqmtLinks.linkTypeName);
	   		  // The requirement of the row becomes the predecessor and the link target becomes the
	   		  // successor. Both statements are passed in so the existence check and insert use the
	   		  // same key columns.
	   		  loadRecordIntoDW(dwConnection,rqmtLinks.requirementId,rqmtLinks.genericLinkId,rqmtLinks.linkTypeId, rqmtLinks.linkTypeName, reqmntHierLookupStmt,insertReqmntHierRecordStmt);
    	   }
    	   catch (SQLException ex){
    		 g_logger.error(ex);
    		 g_logger.error("\tFailed reloadLinks: "+rqmtLinks.toString());
    		 // Rethrown after logging so execute counts the row as failed.
    		 throw ex;
    	   }
  }

  	/**
  	 * Insert a hierarchy (link) record with the following values unless it already exists.
  	 * @param conn
  	 * @param predId
  	 * @param succId
  	 * @param linkTypeId
	 * @param linkType
  	 * @param psCheckRecExist
  	 * @param psInsertMappRec
	 * @throws SQLException 
	 */
	private void loadRecordIntoDW(Connection conn, long predId, long succId , long linkTypeId, String linkType, PreparedStatement psCheckRecExist, PreparedStatement psInsertMappRec) throws SQLException {
		getTracer().record(getSource("loadRecordIntoDW(?, PRED_ID, SUCC_ID, LINK_TYPE_ID, LINK_TYPE)"),"CALL", predId, succId, linkTypeId, linkType);
		// All three ids must be resolved. For example, pred 10, succ 20 and link type -1 only
		// produce the trace message below.
		if(predId > -1 && succId > -1 && linkTypeId > -1){
			
			ResultSet idLookupRS = null;

	         try
	         {
	        	 
	           // Parameter order matches the WHERE clause built in initPrepareStatements:
	           // predecessor, successor, then link type.
	           psCheckRecExist.setLong(1, predId);
	           psCheckRecExist.setLong(2, succId);
	           psCheckRecExist.setLong(3, linkTypeId);
	           idLookupRS = psCheckRecExist.executeQuery();
	           // The existence check keeps duplicate rows out when the same link appears on
	           // several page rows, or when a link was not removed by cleanup.
	           if(! idLookupRS.next()){
	     		  // If the row does not exists insert it in DataWarehouse
		        	 
	        	   psInsertMappRec.setLong(1, predId);
		           psInsertMappRec.setLong(2, succId);
		           psInsertMappRec.setLong(3, linkTypeId);
		           psInsertMappRec.setString(4, linkType);
		           psInsertMappRec.execute();
		           
	        	   // Only rows actually inserted are counted; links that already exist add
	        	   // nothing.
	        	   ++insertedRecordsCount;
	     	  }else{
	     		  g_logger.trace("Record already exists for values "+predId+","+succId); 
	     	  }
		         
	         }finally{
	    		RRCUtil.close(idLookupRS, g_logger);
	       }
		}else{
			 g_logger.trace("Ignored the record having values "+predId+","+succId+","+linkTypeId); 
		}
	}

  /**
   * Prepares the SQL statements used by this ETL.
   */

  private void initPrepareStatements(Connection dwConn) throws SQLException, TeamRepositoryException
  {
    getTracer().record(getSource("initPrepareStatements(?)"),"CALL");
    // Lookups by external id for link targets and link types; reloadLinks uses both through
    // RRCLookups.lookupByID.
    reqmntIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName,"REQUIREMENT_ID",REQUIREMENT_TABLE_NAME));
    lnkTypeIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName,"LINK_TYPE_ID",REQUIREMENT_LINK_TYPE_TABLE));

    // Returns the id and soft-delete flag in that column order; lookupRequirement reads them by
    // position.
    requirementLookupStmt = dwConn.prepareStatement(String.format("SELECT REQUIREMENT_ID, ISSOFTDELETED FROM %s.%s WHERE EXTERNAL_ID = ?", odsSchemaName, REQUIREMENT_TABLE_NAME));
    // Counts by SOURCE_ID rather than EXTERNAL_ID; needsMigration uses it.
    requirementCountStmt = dwConn.prepareStatement(String.format("SELECT COUNT(*) FROM %s.%s WHERE SOURCE_ID = ?", odsSchemaName, REQUIREMENT_TABLE_NAME));

    linkTypeLookupStmt = dwConn.prepareStatement(String.format("SELECT LINK_TYPE_ID FROM %s.%s WHERE PROJECT_ID = ? AND NAME = ?", odsSchemaName, REQUIREMENT_LINK_TYPE_TABLE));

    String resourceTable = "RESOURCE";
    // On Oracle the name is quoted so it is taken as a plain table identifier.
    if ("oracle".equalsIgnoreCase(dwHelperService.getDbVendor())) {
      resourceTable = "\"RESOURCE\"";
    }
    resourceIdLookupStmt =  dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "RESOURCE_ID", resourceTable));
    projectIdLookupStmt =  dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "PROJECT_ID", "PROJECT"));
    reqClassLookupStmt = dwConn.prepareStatement(RRCLookups.lookupReqClassificationIDSQL(odsSchemaName));

    StringBuilder updateSQL = new StringBuilder("UPDATE ");
    updateSQL.append(odsSchemaName);
    updateSQL.append(".");
    updateSQL.append(REQUIREMENT_TABLE_NAME);
    updateSQL.append(" SET ");
    updateSQL.append("URL");
    updateSQL.append(" = ?, ");
    updateSQL.append("NAME");
    updateSQL.append(" = ?, ");
    updateSQL.append("EXTERNAL_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("REQUIREMENT_TYPE");
    updateSQL.append(" = ?, ");
    updateSQL.append("EXTERNAL_KEY2");
    updateSQL.append(" = ?, ");
    updateSQL.append("CREATION_DATE");
    updateSQL.append(" = ?, ");
    updateSQL.append("OWNER_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("REC_DATETIME");
    updateSQL.append(" = ?, ");
    updateSQL.append("PROJECT_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("REQUIREMENT_CLASS_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("SOURCE_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("REFERENCE_ID");
    updateSQL.append(" = ?, ");
    updateSQL.append("EXTERNAL_KEY1");
    updateSQL.append(" = ?, ");
    updateSQL.append("ISSOFTDELETED");
    updateSQL.append(" = 0 ");
    updateSQL.append(" WHERE ");
    updateSQL.append("REQUIREMENT_ID");
    updateSQL.append(" = ? ");

    updateRequirementStmt = dwConn.prepareStatement(updateSQL.toString());

    // Removes every link where the requirement is the predecessor. Links where it is the successor
    // are left in place.
    deletePredessorLinks = dwConn.prepareStatement(String.format("DELETE FROM %s.%s WHERE PRED_REQUIREMENT_ID = ?", odsSchemaName, TABLE_REQ_HIERARCHY_MAP));

    // Only existence matters here; loadRecordIntoDW reads nothing from the result except whether a
    // row came back.
    StringBuilder hierLookup = new StringBuilder("SELECT PRED_REQUIREMENT_ID FROM ");
    hierLookup.append(odsSchemaName);
    hierLookup.append(".");
    hierLookup.append(TABLE_REQ_HIERARCHY_MAP);
    hierLookup.append(" WHERE ");
    hierLookup.append(" PRED_REQUIREMENT_ID = ? AND SUCC_REQUIREMENT_ID = ? ");
    hierLookup.append("AND LINK_TYPE_ID = ?");
    reqmntHierLookupStmt = dwConn.prepareStatement(hierLookup.toString());
    
    // Column order matches the four parameters set in loadRecordIntoDW, with the link type name
    // stored next to its id.
    StringBuilder hierIns = new StringBuilder("INSERT INTO ");
    hierIns.append(odsSchemaName);
    hierIns.append(".");
    hierIns.append(TABLE_REQ_HIERARCHY_MAP);
    hierIns.append(" (PRED_REQUIREMENT_ID, SUCC_REQUIREMENT_ID, LINK_TYPE_ID, LINK_TYPE) ");
    hierIns.append(" VALUES (?, ?, ?, ?) ");
    insertReqmntHierRecordStmt = dwConn.prepareStatement(hierIns.toString());

  }
  
  /**
   * Remove all links where the requirement is the predecessor from the hierarchy (link) mapping table.
   * 
   * @param con {@link Connection} object for ODS/Data Warehouse
   * @param record {@link RequirementLinks} of the requirement
   * @throws Exception
   */
  private void cleanupRequirement(Connection con, RequirementLinks record) throws Exception
	{
		getTracer().record(getSource("cleanupRequirement(?, record)"),"CALL",record);

		getTracer().record(getSource("cleanupRequirement(?, record)"),"Deleting links for predecessor");

		// clean up the mapping for the record
		  deletePredessorLinks.setLong(1,record.requirementId);
		  // executeUpdate returns the number of rows removed, so four deleted links add 4 to the
		  // total logged at the end of the page.
		  deletedRecordsCount = deletedRecordsCount + deletePredessorLinks.executeUpdate();
		
    }

  @Override
  public void cleanup()
  {
    // Each statement is closed and its field nulled. After this call the instance cannot run
    // execute again without being built anew.
    g_logger.debug("Closing SQL statements...");
    RRCUtil.close(resourceIdLookupStmt, g_logger);
    resourceIdLookupStmt = null;
    RRCUtil.close(requirementLookupStmt, g_logger);
    requirementLookupStmt = null;
    RRCUtil.close(requirementCountStmt, g_logger);
    requirementCountStmt = null;
    RRCUtil.close(projectIdLookupStmt, g_logger);
    projectIdLookupStmt = null;
    RRCUtil.close(reqClassLookupStmt, g_logger);
    reqClassLookupStmt = null;
    RRCUtil.close(updateRequirementStmt, g_logger);
    updateRequirementStmt = null;
    RRCUtil.close(reqmntIdLookupStmt, g_logger);
    reqmntIdLookupStmt = null;
    RRCUtil.close(deletePredessorLinks, g_logger);
    deletePredessorLinks = null;
    RRCUtil.close(linkTypeLookupStmt, g_logger);
    linkTypeLookupStmt = null;
    RRCUtil.close(lnkTypeIdLookupStmt, g_logger);
    lnkTypeIdLookupStmt = null;
    RRCUtil.close(reqmntHierLookupStmt, g_logger);
    reqmntHierLookupStmt = null;
    RRCUtil.close(insertReqmntHierRecordStmt, g_logger);
    insertReqmntHierRecordStmt = null;
  }
  
  /**
   * Scratch holder for one page row. An id of -1 means not resolved, and execute and
   * loadRecordIntoDW test for that value.
   */
  private class RequirementLinks {
    String name = null;
    String uuid = null;
    String format = null;
    String url = null;
    String datasourceId = null;
    String genericLink = null;
    String decomposition = null;
    String genericLinkURL = null;
    String linkTypeUUID = null;
    String linkTypeName = null;
    boolean isParent = false;
    boolean isChild = false;
    long requirementId = -1;
    long genericLinkId = -1;
    long linkTypeId = -1;
    /**
     * The value read from ISSOFTDELETED; execute treats 1 as deleted.
     */
    int isSoftDeleted = 0;

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("name=");
      sb.append(name);
      sb.append("; uuid=");
      sb.append(uuid);
      sb.append("; format=");
      sb.append(format);
      sb.append("; url=");
      sb.append(url);
      sb.append("; datasrcId=");
      sb.append(datasourceId);
      sb.append("; lookupReqId=");
      sb.append(requirementId);
      sb.append("; genericLink=");
      sb.append(genericLink);
      sb.append("; genericLinkURL=");
      sb.append(genericLinkURL);
      sb.append("; decomposition=");
      sb.append(decomposition);
      sb.append("; linkTypeUUID=");
      sb.append(linkTypeUUID);
      sb.append("; linkTypeName=");
      sb.append(linkTypeName);
      sb.append("; isParent=");
      sb.append(isParent);
      sb.append("; isChild=");
      sb.append(isChild);
      return sb.toString();
    }
    
    /**
     * Brings every field back to its declared default, including the -1 ids that the lookups
     * depend on when no row is found.
     */
    public void reset() {
      name = null;
      uuid = null;
      format = null;
      url = null;
      datasourceId = null;
      genericLink = null;
      genericLinkURL = null;
      linkTypeUUID = null;
      linkTypeName = null;
      isParent = false;
      isChild = false;
      decomposition = null;
      requirementId = -1;
      genericLinkId = -1;
      linkTypeId = -1;
      isSoftDeleted = 0;
    }
  }

  @Override
  public boolean continueOnFailure()
  {
    // True until the failure threshold is exceeded in execute.
    return continueOnFailure;
  }

  @Override
  public boolean execute(Connection dwConnection, Connection rds, String odsSchemaName, String calmSchemaName,
      String dwSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger,
      String dbVendor, int failureThreshold)
  {
    // This overload does no work and always reports failure; processing goes through the
    // page-based execute.
    return false;
  }

  @Override
  public boolean needsStatisticsUpdate()
  {
    // Always requests statistics for the tables listed below.
    return true;
  }

  @Override
  public FullTableName[] getTableNamesForStats()
  {
    FullTableName[] tNames = new FullTableName[1];
    // Only the hierarchy table is listed, the one execute deletes from and inserts into.
    tNames[0] = new FullTableName(odsSchemaName,TABLE_REQ_HIERARCHY_MAP);
    return tNames;
  }

  private void lookupRequirement(Connection dw, RequirementLinks req, PreparedStatement s) throws SQLException
  {	  
    ResultSet r = null;
    try {
      s.setString(1, req.uuid);
      r = s.executeQuery();
      // When no row matches, the fields keep the values set by reset(), so requirementId stays -1.
      // When several rows match, only the first is read.
      if (r.next()) {
        req.requirementId = r.getLong(1);
        req.isSoftDeleted = r.getInt(2);
      }
    } finally {
      // No logger is passed for closing the result set here, unlike the other close calls in this
      // class.
      RRCUtil.close(r, null);
    }
  }
}
