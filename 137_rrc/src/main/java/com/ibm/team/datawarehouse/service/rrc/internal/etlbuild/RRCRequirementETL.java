/*
 * Loads pages of requirement rows fetched from a REST source into the operational data store's
 * REQUIREMENT, REQUIREMENT_COLLECTION and REQUIREMENT_PTEXT tables. The constructor prepares every
 * SQL statement once on the given connection and records the current requirement count. For each
 * page, execute filters and de-duplicates the rows and copies each one into a reused Requirement
 * holder. transformRecord then resolves its foreign keys, and loadRecordIntoDW soft-deletes,
 * inserts or updates it. Row counters and the failure count are fields, so they accumulate across
 * pages. Once enough requirements have been inserted, table statistics are refreshed and the
 * baseline count is re-read; cleanup closes all statements when loading ends.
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
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RRCRequirementETL extends RRCJobETL implements IRRCODSETLBuild {

    /** name of the table. */
    public static final String TABLE_NAME = "REQUIREMENT";
    /**
     * Table of primary text keyed by REQUIREMENT_ID; it is written only when loadPrimaryText is
     * on, but its statistics are refreshed either way.
     */
    public static final String PT_TABLE_NAME = "REQUIREMENT_PTEXT";
    
	
    /**
     * Rows that passed filtering and per-page de-duplication, including rows later ignored or
     * failed; a running total that is never reset.
     */
    private long selectedRecordsCount = 0;
    /**
     * Counts inserts into REQUIREMENT only, not collections; zeroed by resetInitialCounts and used
     * with initialReqsCount to decide on a statistics refresh.
     */
    private long insertedReqsCount = 0;
    /**
     * Counts inserts into both REQUIREMENT and REQUIREMENT_COLLECTION, for the log totals only.
     */
    private long insertedRecordsCount = 0;
    /**
     * Counts updates and soft deletes in either table.
     */
    private long updatedRecordsCount = 0;
    /**
     * Non-deleted rows skipped because their project UUID resolved to a project id of -1.
     */
    private long ignoredRecordsCount = 0;
    /**
     * Cumulative across all pages and compared against failureThreshold in execute; it is never
     * reset, so failures on earlier pages count toward the limit.
     */
    private long failedRecordCount = 0;
    /**
     * Starts true and is set to false only when the failure threshold is exceeded.
     */
    private boolean continueOnFailure = true;
    /**
     * Empty means collections without an identifier keep their own type; any other value replaces
     * that type.
     */
    private String defaultViewType = "";
    /**
     * REQUIREMENT row count read at construction and again after each statistics refresh.
     */
    private int initialReqsCount = 0;
    
    private PreparedStatement countReqsStmt = null;
    /**
     * A fresh instance always has false here, so the constructor always prepares the statements.
     */
    private boolean statementsPrepared = false;
	private PreparedStatement resIdLookupStmt = null;
    private PreparedStatement projIdLookupStmt = null;
    private PreparedStatement reqClassLookupStmt = null;
    private PreparedStatement idLookupStmt = null;
    private PreparedStatement idMaxValStmt = null;
    private PreparedStatement insertRecordStmt = null;
    private PreparedStatement updateRecordStmt = null;
    private PreparedStatement softDeleteReqStmt = null;   
    private PreparedStatement softDeleteReqCollStmt = null; 
    /** Prepared statement to lookup a requirement collection id by external id */
    private PreparedStatement reqCollIdLookupStmt = null;
    private PreparedStatement reqCollIdMaxValStmt = null;
    private PreparedStatement insertReqCollRecordStmt = null;
    private PreparedStatement updateReqCollRecordStmt = null;
    /** if row exists */
    private PreparedStatement ptExistsStmt = null;
    private PreparedStatement insertPrimaryTextStmt = null;
    private PreparedStatement updatePrimaryTextStmt = null;
    
	private static final Log g_logger = LogFactory.getLog(RRCRequirementETL.class);

    /**
     * Label passed to metrics start and stop around each page.
     */
    private String metricsOp = "RRC Requirement Resource Job";
    /**
     * When true, rows without a name get one from their identifier or URL before filtering.
     */
    private boolean etlNameGen = false;
    /**
     * When true, insertRecord and updateRecord also write REQUIREMENT_PTEXT.
     */
    private boolean loadPrimaryText = false;
    
    public RRCRequirementETL(Connection conn,
			IInternalDataWarehouseService dwHelperService,
			int failureThreshold, RRCETLMetrics metrics,
			boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo)
			throws SQLException, TeamRepositoryException {
		
		super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);

        // Every prepared statement is bound to conn, so all SQL built here runs on that
        // connection. The connection later passed to execute is only handed to the RRCLookups
        // calls and updateStatistics.
        if (!statementsPrepared) {
        	initPrepareStatements(conn);
        	statementsPrepared = true;
        }
        
        // Must come after preparation because countReqsStmt is created there; a SQLException from
        // either step aborts construction.
        resetInitialCounts();        
	}

	/**
	 * Takes the current REQUIREMENT count as the new baseline and clears the insert count.
	 * Example: with 5000 rows present, afterwards initialReqsCount is 5000 and insertedReqsCount
	 * is 0.
	 */
	private void resetInitialCounts() throws SQLException {
		getTracer().record(getSource("resetInitialCounts()"), "CALL");
		this.initialReqsCount = getRowsCount(countReqsStmt);
		this.insertedReqsCount = 0;
	}
	
	/**
	 * Returns true for a null page or a fully processed page. It returns false when an exception
	 * escapes the row loop, including the one rethrown when the failure threshold is exceeded,
	 * because the outer catch takes it.
	 */
	@Override
    public boolean execute(Connection dwConnection, final List<RESTResourceRow> page, String modifiedSince) {

		String traceSource = getSource("execute(?,...)");
		getTracer().record(traceSource, "CALL");
		
        metrics.start(metricsOp, 3);
        g_logger.info("***********Start to execute the Java ETL of "+ this.getClass().getName() + "********************");
        if (page == null) { // No more pages, exit
        	getTracer().record(traceSource, "Page is null");
            g_logger.debug("Null page; no more pages?");
            return true;
        }
        try {

        	// One holder is reused for every row; the fields copied below are overwritten for each
        	// row, and transformRecord looks the ids up again.
        	Requirement req = new Requirement();
        	// De-duplication covers this page only; a UUID repeated on a later page is processed
        	// again and then found by lookup, so it becomes an update.
        	Set<String> processed = new HashSet<String>(page.size());

            
            getTracer().record(traceSource, "Processing page results", page.size());
            for (RESTResourceRow row : page) {
                
                if (row==null) {
                	continue; // nothing to do
                }

                // Runs before the filters so that a generated name lets the row pass the
                // missing-name check. Example: identifier "17" gives name "17"; with no identifier
                // and a URL ending "/abc" it gives "abc".
                if (this.etlNameGen && RRCUtil.isNullOrEmpty(row.Name)) {
                	row.Name = generateRequirementName(row.Identifier, row.URL);
                }
                
                // "apply filter"
                // check required columns
                if (filterRowsON()) {
                    // URL and UUID are required even for deleted rows, since the UUID is the key
                    // of every id lookup and of the de-duplication set.
                    if (RRCUtil.isNullOrEmpty(row.URL)) {
						RRCETLFilter.warning(this.getClass(), "No url detected for the artifact. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
                    }
                    
                    if (RRCUtil.isNullOrEmpty(row.UUID)) {
						RRCETLFilter.warning(this.getClass(), "No external identifier detected for the artifact. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}
                    
                } // "applying filter"
                
                /*
                 * Don't filter deleted items for missing Format, Name, or Identifier - we won't be putting these into 
                 * the warehouse, so we don't need these columns.
                 */
                if (filterRowsON() && !row.IsDeleted) {
                	// Format also selects the target table in loadRecordIntoDW, and the rows kept
                	// here are exactly the ones written there.
                	if (RRCUtil.isNullOrEmpty(row.Format)) {
						RRCETLFilter.warning(this.getClass(), "No format detected. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}
                    if (RRCUtil.isNullOrEmpty(row.Name)) {
						RRCETLFilter.warning(this.getClass(), "No name detected. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}
                	
                	// Rows whose Format is exactly "Collection" may lack an identifier; the
                	// collection insert and update then store "-1" as EXTERNAL_KEY1. Rows of the
                	// "Module" format are still dropped when the identifier is missing.
                	if (RRCUtil.isNullOrEmpty(row.Identifier) && ! "Collection".equals(row.Format)) {
						RRCETLFilter.warning(this.getClass(), "No identifier detected for the artifact. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}
                } // "applying filter"

                // add returns false for a UUID already seen, so only the first occurrence in the
                // page is loaded. With filtering off a null UUID is tracked too, so only one
                // null-UUID row per page passes.
                if (!processed.add(row.UUID)) {
                	// duplicate row! we'll ignore it
                	continue;
                }
                
                req.name = row.Name;
                req.uuid = row.UUID;
                req.identifier = row.Identifier;
                req.format = row.Format;                
                req.reqType = row.TypeName;
                req.creatorUUID = row.CreatorUUID;
                req.creationTime = row.CreationTime;
                req.modificationTime = row.ModificationTime;
                req.projectUUID = row.ProjectUUID;
                req.url = row.URL;
                req.datasourceId = row.DATASOURCE_ID;
                req.isDeleted = row.IsDeleted;
                req.primaryText = row.PrimaryText;
                // take the last piece, after the last /
                if (req.url!=null) {		                	
                	// Example: url "a/b/TX_9" gives "TX_9". A url without '/' gives the whole
                	// string, because lastIndexOf returns -1 and the substring starts at 0.
                	getTracer().record(traceSource, "Extracting external key 2 [row]", row);
                	req.externalKey2 = req.url.substring( req.url.lastIndexOf('/')+1);
                	// replace removes every occurrence of "placeholder", not just the leading one;
                	// "placeholderQ7" becomes "Q7".
                	if ( (req.externalKey2!=null) && (req.externalKey2.startsWith("placeholder")) ) {
	                	g_logger.warn("Unexpected url found: "+req.url);
	                	req.externalKey2 = req.externalKey2.replace("placeholder", "");
                	}
                }
                			
			    // Maps the raw format to a display category using exact, case-sensitive matches.
			    req.reqFormat = getRequirementFormat(req.format);
                
				// Counted before the transform, so rows that fail or are ignored still count as
				// selected.
				this.selectedRecordsCount++;
                
                try {
                	getTracer().record(traceSource, "Transforming [row]", row);
                	// A failure on one row is logged and counted, and the page continues with the
                	// next row unless the threshold is exceeded.
                	transformRecord(dwConnection, req);
                } catch (Exception e) {
                	failedRecordCount++;
                	g_logger.error(String.format("Could not transform requirement %s", req.name));
                	g_logger.error("\t"+row.toString());
                	// A threshold of -1 disables the limit. Example: with threshold 2, the third
                	// failure makes the count 3, which is greater than 2. That clears
                	// continueOnFailure and rethrows, so the rest of the page is skipped and
                	// execute returns false.
                	if ( (failureThreshold>-1) && (failedRecordCount > failureThreshold) ) {
                		g_logger.warn(String.format("Failure threshold %s exceeded", this.failureThreshold));
                		continueOnFailure = false;
                		throw e;  // rethrow the exception
                	}
                }
            }
            // update statistics if necessary
            if (needsStatisticsUpdate()) {
            	// Runs once per page after all rows. A failure to refresh one table is logged, and
            	// the next table is still attempted.
            	getTracer().record(traceSource, "Updating statistics");
        		this.metrics.start("Updating RRC tables statistics", 1);
            	for (FullTableName tableName : getTableNamesForStats()) {
            		getTracer().record(traceSource, "Updating statistics", tableName);
            		g_logger.info("Updating statistics for " + tableName.getTableName());
            		try {
            			this.dwHelperService.updateStatistics(dwConnection, tableName.getSchema(), tableName.getTableName());
            		} catch (TeamRepositoryException e) {
            			g_logger.warn(e.getMessage());
            			getTracer().dump();
            		}
            	}
            	this.resetInitialCounts(); // to avoid this test kicking in again and again
            	this.metrics.stop("Updating RRC tables statistics");
            }
            
            
            // These totals are cumulative for this instance, not for this page alone.
            g_logger.info("Total Records Selected = " + this.selectedRecordsCount);
            g_logger.info("Total Records Inserted into DataWarehouse = " + this.insertedRecordsCount);
            g_logger.info("Total Records Updated in DataWarehouse = " + this.updatedRecordsCount);
            g_logger.info("Total Records Ignored in DataWarehouse = " + this.ignoredRecordsCount);
            g_logger.info("***********End to execute the Java ETL of "+ this.getClass().getName() + "********************");
            return true;
        } catch (Exception e) {
            // Rows already written earlier in the page are not undone by this method.
            g_logger.error(e);
            getTracer().dump();
            return false;
        }finally{
            metrics.stop(this.metricsOp);            
        }
    }

	/**
	 * Prefers the identifier, then the last URL segment, else null. A null result leaves the name
	 * empty, so the name filter drops the row when filtering is on.
	 */
	private String generateRequirementName(String identifier, String url) {
		if (!RRCUtil.isNullOrEmpty(identifier)) return identifier;
		if (!RRCUtil.isNullOrEmpty(url)) {
			return url.substring( url.lastIndexOf('/')+1);
		}
		return null;
	}

	/**
	 * Builds every statement against odsSchemaName. A failure on any one throws out of the
	 * constructor, and the statements prepared before it are not closed here.
	 */
	private void initPrepareStatements(Connection dwConn) throws SQLException,
			TeamRepositoryException {
		getTracer().record(getSource("initPrepareStatements(?)"), "CALL");
        // lookups
        String resourceTable = "RESOURCE";
        // For the vendor string compared here, the RESOURCE table name is wrapped in double quotes
        // so the lookup SQL uses a quoted identifier.
        if ("oracle".equalsIgnoreCase(dwHelperService.getDbVendor()))
        	resourceTable = "\"RESOURCE\"";
        this.resIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName, "RESOURCE_ID", resourceTable));
        this.projIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName, "PROJECT_ID", "PROJECT"));
        this.reqClassLookupStmt = dwConn.prepareStatement(RRCLookups.lookupReqClassificationIDSQL(this.odsSchemaName));
        this.idLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName, "REQUIREMENT_ID", TABLE_NAME));
        // MAX(REQUIREMENT_ID) is read before each requirement insert to choose the next id; see
        // loadRecordIntoDW.
        StringBuilder idMaxValSQL = new StringBuilder("SELECT MAX(REQUIREMENT_ID) FROM ");
        idMaxValSQL.append(this.odsSchemaName );idMaxValSQL.append(".");idMaxValSQL.append(TABLE_NAME );idMaxValSQL.append(" ");
        this.idMaxValStmt = dwConn.prepareStatement(idMaxValSQL.toString());
        // Feeds the statistics baseline in resetInitialCounts.
        StringBuilder countReqs = new StringBuilder("SELECT COUNT(*) FROM ");
        countReqs.append(odsSchemaName);countReqs.append(".");countReqs.append(TABLE_NAME);
        this.countReqsStmt = dwConn.prepareStatement(countReqs.toString());
        
        // ptext
        String ptExists = RRCLookups.checkIfIDExistsStmt(this.odsSchemaName, "REQUIREMENT_ID", PT_TABLE_NAME);
        this.ptExistsStmt = dwConn.prepareStatement(ptExists);
        
        
        // insert
        StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
        // This column order fixes the parameter indexes in insertRecord: EXTERNAL_KEY1 is the 14th
        // and REQUIREMENT_ID the 15th.
        insertSQL.append(this.odsSchemaName);insertSQL.append(".");insertSQL.append(TABLE_NAME);
        insertSQL.append(" (URL, NAME, EXTERNAL_ID, REQUIREMENT_TYPE, EXTERNAL_KEY2, ");
        insertSQL.append(" CREATION_DATE, OWNER_ID, REC_DATETIME, PROJECT_ID, REQUIREMENT_CLASS_ID, ");
        insertSQL.append(" SOURCE_ID, ISSOFTDELETED, REFERENCE_ID, EXTERNAL_KEY1, REQUIREMENT_ID)");
        insertSQL.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        this.insertRecordStmt = dwConn.prepareStatement(insertSQL.toString());

        // update
        StringBuilder updateSQL = new StringBuilder("UPDATE ");
        updateSQL.append(this.odsSchemaName);updateSQL.append(".");updateSQL.append(TABLE_NAME);
        // Has 14 parameters, because ISSOFTDELETED is set literally to 0, so an update revives a
        // soft-deleted row. The STATUS through CUSTOMER_PRIORITY columns are cleared to NULL on
        // every update, and REQUIREMENT_ID is the 14th parameter.
        updateSQL.append(" SET URL = ?, NAME = ?, EXTERNAL_ID = ?, REQUIREMENT_TYPE = ?, EXTERNAL_KEY2 = ?,");
        updateSQL.append(" CREATION_DATE = ?, OWNER_ID = ?, REC_DATETIME = ?, PROJECT_ID = ?, REQUIREMENT_CLASS_ID = ?, ");
		updateSQL.append(" SOURCE_ID = ?, REFERENCE_ID = ?, EXTERNAL_KEY1 = ?, ISSOFTDELETED = 0 ");
		updateSQL.append(", STATUS = NULL, REQUIREMENT_STATE = NULL, DIFFICULTY = NULL ");
		updateSQL.append(", STABILITY = NULL, PRIORITY = NULL, CUSTOMER_PRIORITY = NULL");
		updateSQL.append(" WHERE REQUIREMENT_ID = ? ");
        this.updateRecordStmt = dwConn.prepareStatement(updateSQL.toString());
        
        // insert ptext
        StringBuilder insertPTSQL = new StringBuilder("INSERT INTO ");
        insertPTSQL.append(this.odsSchemaName);insertPTSQL.append(".");insertPTSQL.append(PT_TABLE_NAME);
        insertPTSQL.append(" (REQUIREMENT_ID, PTEXT)");
        insertPTSQL.append(" VALUES (?,?)");
        this.insertPrimaryTextStmt = dwConn.prepareStatement(insertPTSQL.toString());
        
        // update ptext
        StringBuilder updatePTSQL = new StringBuilder("UPDATE ");
        updatePTSQL.append(this.odsSchemaName);updatePTSQL.append(".");updatePTSQL.append(PT_TABLE_NAME);
        updatePTSQL.append(" SET PTEXT = ? ");
		updatePTSQL.append(" WHERE REQUIREMENT_ID = ? ");
        this.updatePrimaryTextStmt = dwConn.prepareStatement(updatePTSQL.toString());
        
        // soft delete
        StringBuilder softDelSQL = new StringBuilder("UPDATE ");
        softDelSQL.append(this.odsSchemaName);softDelSQL.append(".");softDelSQL.append(TABLE_NAME);
        // Keeps the row but flags it, stamps REC_DATETIME with the source modification time, and
        // clears the same status columns as the update.
        softDelSQL.append(" SET ISSOFTDELETED = 1, REC_DATETIME = ? ");
		softDelSQL.append(", STATUS = NULL, REQUIREMENT_STATE = NULL, DIFFICULTY = NULL ");
		softDelSQL.append(", STABILITY = NULL, PRIORITY = NULL, CUSTOMER_PRIORITY = NULL");
		softDelSQL.append(" WHERE REQUIREMENT_ID = ? ");
        this.softDeleteReqStmt = dwConn.prepareStatement(softDelSQL.toString());
        
        // soft delete collections
        softDelSQL = new StringBuilder("UPDATE ");
        // The collection soft delete only flags the row and stamps it; it leaves the other columns
        // as they are.
        softDelSQL.append(this.odsSchemaName);softDelSQL.append(".REQUIREMENT_COLLECTION");
        softDelSQL.append(" SET ISSOFTDELETED = 1, REC_DATETIME = ? ");
		softDelSQL.append(" WHERE REQUIREMENT_COLLECTION_ID = ? ");
        this.softDeleteReqCollStmt = dwConn.prepareStatement(softDelSQL.toString());
        // reqcoll lookups and insert/update
        this.reqCollIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName, "REQUIREMENT_COLLECTION_ID", "REQUIREMENT_COLLECTION"));
        StringBuilder reqCollIdMaxValSQL = new StringBuilder("SELECT MAX(REQUIREMENT_COLLECTION_ID) FROM ");
        reqCollIdMaxValSQL.append(this.odsSchemaName);reqCollIdMaxValSQL.append(".REQUIREMENT_COLLECTION ");
        this.reqCollIdMaxValStmt = dwConn.prepareStatement(reqCollIdMaxValSQL.toString());
        StringBuilder insertReqcollSQL = new StringBuilder("INSERT INTO ");
        insertReqcollSQL.append(odsSchemaName);insertReqcollSQL.append(".REQUIREMENT_COLLECTION");
        // Has 13 columns, with REQUIREMENT_COLLECTION_ID 12th and URL 13th. In the update below
        // the order differs: URL is 12th and the id 13th.
        insertReqcollSQL.append(" (NAME, REFERENCE_ID, EXTERNAL_ID, COLLECTION_TYPE, ");
        insertReqcollSQL.append(" PROJECT_ID, CREATION_DATE, EXTERNAL_KEY1, EXTERNAL_KEY2, ");
        insertReqcollSQL.append(" SOURCE_ID, REC_DATETIME, ISSOFTDELETED, REQUIREMENT_COLLECTION_ID, URL)");
        insertReqcollSQL.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        this.insertReqCollRecordStmt = dwConn.prepareStatement(insertReqcollSQL.toString());
        StringBuilder updateReqcollSQL = new StringBuilder("UPDATE ");
        updateReqcollSQL.append(odsSchemaName);updateReqcollSQL.append(".REQUIREMENT_COLLECTION");
        updateReqcollSQL.append(" SET NAME = ?,  REFERENCE_ID = ?, EXTERNAL_ID = ?, COLLECTION_TYPE = ?, ");
        updateReqcollSQL.append(" PROJECT_ID = ?, CREATION_DATE = ?, EXTERNAL_KEY1 = ?, EXTERNAL_KEY2 = ?, ");
        updateReqcollSQL.append(" SOURCE_ID = ?, REC_DATETIME = ?, ISSOFTDELETED = ? , URL = ?");
        updateReqcollSQL.append(" WHERE REQUIREMENT_COLLECTION_ID = ? ");
        this.updateReqCollRecordStmt = dwConn.prepareStatement(updateReqcollSQL.toString());
        
	}
	
	/**
	 * Both the requirement id and the collection id are looked up by UUID, because a deleted row's
	 * table is only known from which lookup finds it. Live rows also resolve owner, project and
	 * classification. An owner of -1 is stored as is, while a project of -1 drops the row.
	 */
	private void transformRecord(Connection con, Object record)
			throws Exception {
        
		getTracer().record(getSource("transformRecord(?, record)"), "CALL", record);
        
        ResultSet idLookupRS = null;
        Requirement req = (Requirement)record;
        
        try {        
        	req.requirementId = RRCLookups.lookupByID(con, req.uuid, this.idLookupStmt);
        	req.reqCollectionId = RRCLookups.lookupByID(con, req.uuid, this.reqCollIdLookupStmt);
        	
        	if (!req.isDeleted) {
        		
        		// The creator UUID is resolved against RESOURCE; the result becomes OWNER_ID and
        		// does not stop the row.
        		req.ownerId = RRCLookups.lookupByID(con, req.creatorUUID, this.resIdLookupStmt);

        		// get project id, save the results
        		req.projectId = RRCLookups.lookupByID(con, req.projectUUID, this.projIdLookupStmt);
        		if (-1 == req.projectId) {
        			this.ignoredRecordsCount += 1;
        			return; // ignore record and don't load into dw
        		}
            
        		// The classification name depends only on the version info, so this returns the
        		// same id for every row of this instance.
        		req.reqClassId = RRCLookups.lookupByID(con, getRequirementClass(), this.reqClassLookupStmt);
            
        	} 
            
        	// Ignored rows return before this point and are never written.
        	loadRecordIntoDW(con, req);
        	
        } finally {
            RRCUtil.close(idLookupRS, g_logger);
        }
        
    }
	
	/**
	 * Chooses the target: deleted rows go to softDeleteRecord, the formats "Collection" and
	 * "Module" go to REQUIREMENT_COLLECTION, and anything else goes to REQUIREMENT. An id of -1
	 * means no existing row, so the record is inserted with MAX+1; otherwise the found row is
	 * updated.
	 */
	private void loadRecordIntoDW(Connection con, Object record) throws Exception {
		
		getTracer().record(getSource("loadRecordIntoDW(?, record)"), "CALL", record);
		
		ResultSet idMaxValRS = null;
		ResultSet reqcollIdMaxValRS = null;
        Requirement req = (Requirement)record;
        long id = req.requirementId;
        long reqcollId = req.reqCollectionId;
        
        try {
        	if (req.isDeleted ) {
        		this.softDeleteRecord(con, req);
        		
        	} else if ( "Collection".equals(req.format) || "Module".equals(req.format)) {	// collections and modules go to REQUIREMENT_COLLECTION
	        	if (-1 == reqcollId) {
		            // Example: if MAX is 41 the new id is 42. On an empty table MAX is SQL NULL,
		            // getLong returns 0, and the first id is 1.
		            reqcollIdMaxValRS = reqCollIdMaxValStmt.executeQuery();
		            if (reqcollIdMaxValRS.next()) {
		            	reqcollId = reqcollIdMaxValRS.getLong(1);
		            }
		            req.reqCollectionId = reqcollId + 1;
		            insertReqCollRecord(con, req);
		        } else {
		        	req.reqCollectionId = reqcollId;
		        	updateReqCollRecord(con, req);
		        }
	        	
	        } else {
	        	
	        	// Each insert executes before the next MAX query on the same connection, so
	        	// consecutive inserts by this instance get consecutive ids.
	        	if (-1 == id) {
		        	// reserve a slot for inserting
		            idMaxValRS = idMaxValStmt.executeQuery();
		            if (idMaxValRS.next()) {
		            	id = idMaxValRS.getLong(1);
		            }
		            
		            req.requirementId = id + 1;
		        	insertRecord(con, req);
		        	
		        } else {
		        
		        	req.requirementId = id;
		            updateRecord(con, req);
		        	
		        }
	        }
        } finally {
            RRCUtil.close(idMaxValRS, g_logger);
            RRCUtil.close(reqcollIdMaxValRS, g_logger);
        }
	}
	
	/**
	 * Binds the 15 parameters in the insert's column order; any SQL error is logged and rethrown
	 * to execute, which counts it as a failure.
	 */
	private void insertRecord(Connection dw, Requirement req) throws Exception {
		
        try {
            insertRecordStmt.setString(1, req.url);
            insertRecordStmt.setString(2, req.name);
            insertRecordStmt.setString(3, req.uuid);
            insertRecordStmt.setString(4, req.reqType);
            insertRecordStmt.setString(5, req.externalKey2);
            insertRecordStmt.setTimestamp(6, req.creationTime);
            insertRecordStmt.setLong(7, req.ownerId);
            insertRecordStmt.setTimestamp(8, req.modificationTime);
            insertRecordStmt.setLong(9, req.projectId);
            insertRecordStmt.setLong(10, req.reqClassId);
            insertRecordStmt.setString(11, req.datasourceId);
            // Only live rows reach this method, since deleted ones go to softDeleteRecord, so this
            // binds 0.
            insertRecordStmt.setLong(12, req.isDeleted?1:0);
            insertRecordStmt.setString(13, req.identifier);
            /*Need to convert a String to Long in order to store the value as a long integer for sorting support*/
            try {
	            // Example: "123" stores 123. "REQ-5" or a null identifier throws
	            // NumberFormatException and stores -1, while the raw text still goes to
	            // REFERENCE_ID.
	            long longIdentifier = Long.parseLong(req.identifier);
	            insertRecordStmt.setLong(14 , longIdentifier);
            } catch (NumberFormatException e) {
            	insertRecordStmt.setLong(14 , -1);
            }
            insertRecordStmt.setLong(15, req.requirementId);
            insertRecordStmt.execute();
            
            // Missing primary text is only logged; the requirement row itself is still inserted
            // and counted.
            if (loadPrimaryText()) {
                // insert primary text entry as well
            	if (RRCUtil.isNullOrEmpty(req.primaryText)) {
					g_logger.info("No primary text for requirement identified by "+req.url);
            	} else {
	                this.insertPrimaryTextStmt.setLong(1, req.requirementId);
	                this.insertPrimaryTextStmt.setString(2, req.primaryText);
	                this.insertPrimaryTextStmt.execute();
            	}
            }
            
            // Only this counter drives the statistics refresh, so collection inserts never trigger
            // it.
            this.insertedReqsCount++;
            this.insertedRecordsCount++;
            
        } catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to insert requirement: " + req.toString());
            
            throw e;
        }
    }
	
	/**
	 * The -1 guard rejects an unresolved id before binding. loadRecordIntoDW calls this only with
	 * an id found by lookup.
	 */
	private void updateRecord(Connection dw, Requirement req) throws Exception {
		
        try {
        	/* Trying to update undefined requirement? */
            if (-1 == req.requirementId) {
                String msg = "Trying to update an undefined requirement (-1) for "+req.url;
                g_logger.error(msg); 
                throw new SQLException(msg);
            }
        	
            updateRecordStmt.setString(1, req.url);
            updateRecordStmt.setString(2, req.name);
            updateRecordStmt.setString(3, req.uuid);
            updateRecordStmt.setString(4, req.reqType);
            updateRecordStmt.setString(5, req.externalKey2);
            updateRecordStmt.setTimestamp(6, req.creationTime);
            updateRecordStmt.setLong(7, req.ownerId);
            updateRecordStmt.setTimestamp(8, req.modificationTime);
            updateRecordStmt.setLong(9, req.projectId);
            updateRecordStmt.setLong(10, req.reqClassId);
            updateRecordStmt.setString(11, req.datasourceId);
            // The raw identifier goes to REFERENCE_ID as parameter 12, and its numeric form to
            // EXTERNAL_KEY1 as parameter 13.
            updateRecordStmt.setString(12, req.identifier);            
            /*Need to convert a String to Long in order to store the value as a long integer for sorting support*/
            try {
	            long longIdentifier = Long.parseLong(req.identifier);
	            updateRecordStmt.setLong(13 , longIdentifier);
            } catch (NumberFormatException e) {
            	updateRecordStmt.setLong(13 , -1);
            }
            updateRecordStmt.setLong(14, req.requirementId);
            updateRecordStmt.execute();
            
            // With an existing text row, new text replaces it only when non-empty, so empty source
            // text keeps the old value. Without a text row, the same insert as in insertRecord is
            // used.
            if (loadPrimaryText()) {
            	// if ptext exists
            	if (-1 < RRCLookups.checkID(dw, req.requirementId, this.ptExistsStmt)) {
            		// update
	            	if (!RRCUtil.isNullOrEmpty(req.primaryText)) {
		            	this.updatePrimaryTextStmt.setString(1, req.primaryText);
		            	this.updatePrimaryTextStmt.setLong(2, req.requirementId);
		            	this.updatePrimaryTextStmt.execute();
	            	}
            	} else {
            		// insert
	            	if (RRCUtil.isNullOrEmpty(req.primaryText)) {
						g_logger.info("No primary text for requirement identified by "+req.url);
            		} else {
	            		// TODO should doublecheck that the item exists in REQUIREMENT table
	                    this.insertPrimaryTextStmt.setLong(1, req.requirementId);
	                    this.insertPrimaryTextStmt.setString(2, req.primaryText);
	                    this.insertPrimaryTextStmt.execute();
            		}
            	}
            }
            
            
            
            this.updatedRecordsCount++;
            
        } catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to update requirement: " + req.toString());
            
            throw e;
        }
    }
	/**If req is not a Reqcollection, soft delete its row in the REQUIREMENT table, otherwise in the REQUIREMENT_COLLECTION table
	 * @param req
	 * @throws SQLException
	 */
	private void softDeleteRecord(Connection dw, Requirement req) throws SQLException {
		
        try {
        		if(req.reqCollectionId == -1){
		            if(req.requirementId > -1) {
		            	this.softDeleteReqStmt.setTimestamp(1, req.modificationTime);
		            	this.softDeleteReqStmt.setLong(2, req.requirementId);
		                this.softDeleteReqStmt.execute();
		                this.updatedRecordsCount++;
		            }
        		}else{
        	            this.softDeleteReqCollStmt.setTimestamp(1, req.modificationTime);
        	            this.softDeleteReqCollStmt.setLong(2, req.reqCollectionId);
        	            this.softDeleteReqCollStmt.execute();
        	            this.updatedRecordsCount++;
        		}
            
        } catch (SQLException e) {
            g_logger.error(e);
            g_logger.error("\tFailed to soft delete requirement: " + req.toString());
            
            throw e;
        }
    }

	/**
	 * Chooses the collection type. Example: with an empty identifier and defaultViewType "View"
	 * the type is "View"; with defaultViewType "" it stays reqType. EXTERNAL_KEY1 gets the string
	 * "-1" when the identifier is empty.
	 */
	private void insertReqCollRecord(Connection dw, Requirement req) throws SQLException {
		try {
			String type=req.reqType;
        	if(RRCUtil.isNullOrEmpty(req.identifier)){
        		type="".equals(this.defaultViewType)?req.reqType:this.defaultViewType;
        	}
        	insertReqCollRecordStmt.setString(1,req.name);
        	insertReqCollRecordStmt.setString(2,req.identifier );
        	insertReqCollRecordStmt.setString(3,req.uuid );
        	insertReqCollRecordStmt.setString(4,type);
        	insertReqCollRecordStmt.setLong(5,req.projectId );
        	insertReqCollRecordStmt.setTimestamp(6,req.creationTime);
        	insertReqCollRecordStmt.setString(7,RRCUtil.isNullOrEmpty(req.identifier) ? "-1" : req.identifier);
        	insertReqCollRecordStmt.setString(8,req.externalKey2 );
        	insertReqCollRecordStmt.setString(9,req.datasourceId);
        	insertReqCollRecordStmt.setTimestamp(10,req.modificationTime);
        	// Only live rows reach here, so ISSOFTDELETED is always bound as 0.
        	insertReqCollRecordStmt.setLong(11,req.isDeleted?1:0);
        	insertReqCollRecordStmt.setLong(12,req.reqCollectionId);
        	insertReqCollRecordStmt.setString(13,req.url);
        	insertReqCollRecordStmt.execute();
        	this.insertedRecordsCount++;
        }catch(SQLException e){
			g_logger.error(e);
			g_logger.error("\tFailed to insert collection: " + req.toString());
			throw e;
		}
	}
	
    
    /**
     * Same bindings and type rule as insertReqCollRecord, except that URL is parameter 12 and the
     * collection id 13, matching the update's SET order.
     */
    private void updateReqCollRecord(Connection dw, Requirement req) throws SQLException {
		try {
        	/* Trying to update undefined collection? */
            if (-1 == req.reqCollectionId) {
                String msg = "Trying to update an undefined collection (-1) for "+req.url;
                g_logger.error(msg); 
                throw new SQLException(msg);
            }
            String type=req.reqType;
            if(RRCUtil.isNullOrEmpty(req.identifier)){
        		type="".equals(this.defaultViewType)?req.reqType:this.defaultViewType;
        	}
        	updateReqCollRecordStmt.setString(1,req.name);
        	updateReqCollRecordStmt.setString(2,req.identifier );
        	updateReqCollRecordStmt.setString(3,req.uuid );
        	updateReqCollRecordStmt.setString(4,type);
        	updateReqCollRecordStmt.setLong(5,req.projectId );
        	updateReqCollRecordStmt.setTimestamp(6,req.creationTime);
        	updateReqCollRecordStmt.setString(7,RRCUtil.isNullOrEmpty(req.identifier) ? "-1" : req.identifier);
        	updateReqCollRecordStmt.setString(8,req.externalKey2 );
        	updateReqCollRecordStmt.setString(9,req.datasourceId);
        	updateReqCollRecordStmt.setTimestamp(10,req.modificationTime);
        	updateReqCollRecordStmt.setLong(11,req.isDeleted?1:0);
        	updateReqCollRecordStmt.setString(12,req.url);
        	updateReqCollRecordStmt.setLong(13,req.reqCollectionId);
        	updateReqCollRecordStmt.execute();
            
            this.updatedRecordsCount++;
            
        } catch (SQLException e) {
            g_logger.error(e);
            g_logger.error("\tFailed to update collection: " + req.toString());
            
            throw e;
        }
    }
	
	
	/**
	 * Chooses the classification name from the version info's application id, and the result is
	 * looked up in reqClassLookupStmt. Any app id other than the one compared gets "RRC
	 * Requirement".
	 */
	private String getRequirementClass() {
		if (!"DOORS".equals(getRMVersionInfo().getAppId())) {
			return "RRC Requirement";
		} else {
			return "Doors Requirement";
		}
	}
	
	/**
	 * Uses exact, case-sensitive matches. Several formats fold to one label, for example "Text",
	 * "Document" and the RDF media type all give "Requirement". A null or unlisted format gives
	 * "Unknown Type".
	 */
	private String getRequirementFormat(String fmt) {
		String format = fmt;
			
        if("application/rdf+xml".equals(format)){
        	// requirement resource
            return "Requirement";
        }else if("Text".equals(format)){
            return "Requirement";
        }else if("Document".equals(format)){
            return "Requirement";
        }else if("Collection".equals(format)){
            return "Collection";
        }else if("Term".equals(format)){
        	return "Term";
        }else if("Glossary".equals(format)){
        	return "Glossary";
        
        // BA requirement types
        }else if("application/x-com.ibm.rdm.ba.process+xml".equals(format)){
            return "Business Process Diagram";
        }else if("application/x-com.ibm.rdm.ba.actor+xml".equals(format)){
        	return "Actor";
        }else if("application/x-com.ibm.rdm.ba.usecase+xml".equals(format)){
            return "Use Case";
        }else if("application/x-com.ibm.rdm.ba.usecase.diagram+xml".equals(format)){
            return "Use Case Diagram";
        }else if("application/x-com.ibm.rdm.ba.glossary+xml".equals(format)){
            return "Glossary";
        }else if("application/x-com.ibm.rdm.ba.term+xml".equals(format)){
            return "Term";
            
        // SID requirement types
        }else if("application/x-com.ibm.sid.screenFlow+xml".equals(format)){
        	return "Screen Flow";
        }else if("application/x-com.ibm.sid.storyboard+xml".equals(format)){
        	return "Storyboard";
        }else if("application/x-com.ibm.sid.part+xml".equals(format)){
        	return "User Interface Part";        	
        }else if("application/x-com.ibm.sid.sketch+xml".equals(format)){
        	return "User Interface Sketch";        	
            
        }else if("application/x-com.ibm.rdm.richtext+xml".equals(format)){
        	return "Document";        	
        }else{
            return "Unknown Type";
        }
    }
	
	/**
	 * After this every statement field is null, so the instance must not process another page.
	 */
	public void cleanup() {
		/*
		 * Clean up the prepared statements to avoid resource leaking.
		 */
        g_logger.debug("Closing SQL statements...");
        RRCUtil.close(this.countReqsStmt, g_logger); this.countReqsStmt = null;
        RRCUtil.close(softDeleteReqStmt, g_logger); this.softDeleteReqStmt = null;
        RRCUtil.close(softDeleteReqCollStmt, g_logger); this.softDeleteReqCollStmt = null;
        RRCUtil.close(resIdLookupStmt, g_logger); this.resIdLookupStmt = null;
        RRCUtil.close(projIdLookupStmt, g_logger); this.projIdLookupStmt = null;
        RRCUtil.close(reqClassLookupStmt, g_logger); this.reqClassLookupStmt = null;
        RRCUtil.close(idLookupStmt, g_logger); this.idLookupStmt = null;
        RRCUtil.close(idMaxValStmt, g_logger); this.idMaxValStmt = null;
        RRCUtil.close(insertRecordStmt, g_logger); this.insertRecordStmt = null;
        RRCUtil.close(updateRecordStmt, g_logger); this.updateRecordStmt = null;
        RRCUtil.close(reqCollIdLookupStmt, g_logger); this.reqCollIdLookupStmt = null;
        RRCUtil.close(reqCollIdMaxValStmt, g_logger); this.reqCollIdMaxValStmt = null;
        RRCUtil.close(insertReqCollRecordStmt, g_logger); this.insertReqCollRecordStmt = null;
        RRCUtil.close(updateReqCollRecordStmt, g_logger); this.updateReqCollRecordStmt = null;
        RRCUtil.close(this.ptExistsStmt, g_logger); this.ptExistsStmt = null;
        RRCUtil.close(this.insertPrimaryTextStmt, g_logger); this.insertPrimaryTextStmt = null;
        RRCUtil.close(this.updatePrimaryTextStmt, g_logger); this.updatePrimaryTextStmt = null;
	}
	
	/**
	 * Mutable per-row holder. The long ids default to -1, the value the code treats as not found
	 * or not yet assigned.
	 */
	private class Requirement {
		String name = null;
        String uuid = null;
        String identifier = null;
        String format = null;
        String creatorUUID = null;
        Timestamp creationTime = null;
        Timestamp modificationTime = null;
        String projectUUID = null;
        String primaryText = null;
        String url = null;
        String datasourceId = null;
        
        String externalKey2 = null;
        String reqFormat = null;
        String reqType = null;
        boolean isDeleted = false;

        long ownerId = -1;
        long projectId = -1;
        long reqClassId = -1;
        long requirementId = -1;
        long reqCollectionId = -1;
        
        /**
         * Used in the error logs when an insert, update or soft delete fails.
         */
        public String toString() {
        	StringBuilder sb = new StringBuilder("name=");
        	sb.append(this.name);
        	sb.append("; uuid=");
        	sb.append(this.uuid);
        	sb.append("; identifier=");
        	sb.append(this.identifier);
        	sb.append("; format=");
        	sb.append(this.format);
        	sb.append("; creatorUUID=");
        	sb.append(this.creatorUUID);
        	sb.append("; creationtime=");
        	sb.append(this.creationTime);
        	sb.append("; modifTime=");
        	sb.append(this.modificationTime);
        	sb.append("; projectUUID=");
        	sb.append(this.projectUUID);
        	sb.append("; url=");
        	sb.append(this.url);
        	sb.append("; datasrcId=");
        	sb.append(this.datasourceId);
        	sb.append("; extKey2=");
        	sb.append(this.externalKey2);
        	sb.append("; reqType=");
        	sb.append(this.reqType);
        	sb.append("; isDeleted=");
        	sb.append(this.isDeleted);
    		sb.append("; lookupOwnerId=");
    		sb.append(this.ownerId);
    		sb.append("; lookupPrjId=");
    		sb.append(this.projectId);
    		sb.append("; lookupReqClassId=");
    		sb.append(this.reqClassId);
    		sb.append("; lookupReqId=");
    		sb.append(this.requirementId);
    		sb.append("; lookupCollId=");
    		sb.append(this.reqCollectionId);
        	
        	return sb.toString();
        }
	}

	/**
	 * Reports false once the failure threshold has been exceeded on any page.
	 */
	@Override
	public boolean continueOnFailure() {
		return continueOnFailure ;
	}

	/**
	 * This overload does no work and always returns false; loading goes through the page-based
	 * execute.
	 */
	public boolean execute(Connection dwConnection, Connection rds,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			String resourceGroupName, String resourceGroupId,
			String modifiedSince, Log logger, String dbVendor,
			int failureThreshold) {
		// not used, see execute(dw, List<RESTResourceRow> page, modifiedSince)
		return false;
	}    

    /**
     * Example: 150 existing rows plus 40 inserted make 190, which is below 200, so this returns
     * false without calling the inherited shouldUpdateStats. At 200 or more the decision is
     * delegated to it with 200 passed as its first argument.
     */
    public boolean needsStatisticsUpdate() {
    	if ((this.initialReqsCount + this.insertedReqsCount)< 200 ) return false;
    	
    	boolean needs = shouldUpdateStats(200, initialReqsCount, insertedReqsCount);
    	if (needs) {
    		g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s",
					this.initialReqsCount, this.insertedReqsCount, TABLE_NAME));
    	}
    	return needs;
    }

    /**
     * Both tables are listed, so the primary text table is refreshed even when loadPrimaryText is
     * off.
     */
    public FullTableName[] getTableNamesForStats() {
    	FullTableName[] tNames = { new FullTableName(this.odsSchemaName, TABLE_NAME), new FullTableName(this.odsSchemaName, PT_TABLE_NAME) };
    	return tNames;
    }
    
    /**
     * Takes effect from the next row processed.
     */
    public void setGenerateName(boolean etlNameGen) {
    	this.etlNameGen = etlNameGen;
    }
    
    public boolean loadPrimaryText() {
		return loadPrimaryText;
	}

	public void setLoadPrimaryText(boolean loadPrimaryText) {
		this.loadPrimaryText = loadPrimaryText;
	}
	

	public String getDefaultViewType() {
		return defaultViewType;
	}

	/**
	 * Only the empty string keeps reqType; any other value, null included, becomes the type of
	 * collections that have no identifier.
	 */
	public void setDefaultViewType(String defaultViewType) {
		this.defaultViewType = defaultViewType;
	}
}
