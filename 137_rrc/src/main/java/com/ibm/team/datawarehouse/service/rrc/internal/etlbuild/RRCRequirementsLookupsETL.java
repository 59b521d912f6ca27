/*
 * Turns pages of REST resource rows into link rows in the ODS mapping tables: requirement to
 * request, requirement to test case or test script step, collection to test plan, collection to
 * requirement, requirement to requirement, and the requirement hierarchy. The constructor prepares
 * every statement on one connection and reads each map table's row count as a baseline. execute
 * walks a page, drops deleted and duplicate rows, and hands each remaining row to transformRecord.
 * transformRecord resolves external UUIDs to internal ids, creates placeholder REQUIREMENT rows
 * for unresolved targets, and calls a loadRecordIntoDW overload that inserts a mapping only when
 * no identical row exists. After a page, statistics are refreshed for tables that have grown
 * enough, and cleanup closes all statements.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Java ETL to build the mapping between the requirements in ODS and various artifacts in ODS
 * 
 */
public class RRCRequirementsLookupsETL extends RRCJobETL implements IRRCODSETLBuild {
    /**
     * Stored in the LINK_TYPE column when a request or test link arrives with a null or blank link
     * type. The three-column loadRecordIntoDW uses it for both the existence check and the insert,
     * so a rerun matches the stored row instead of inserting a duplicate.
     */
    private static final String LINK_TYPE_DEFAULT = "Unassigned";
    /**
     * IMPL, TRACK and AFFECT go into REQUIREMENT_REQUEST_LOOKUP. VALIDATE goes into the test case
     * or test script step map, and VALIDATE_SET goes into REQUICOL_TESTPLAN_LOOKUP. Each tells
     * which relation of the source row produced the mapping.
     */
    private static final String LINK_TYPE_IMPL = "com.ibm.clm.implementsRequirement";
    private static final String LINK_TYPE_TRACK = "com.ibm.clm.tracksRequirement";
    private static final String LINK_TYPE_AFFECT = "com.ibm.clm.affectsRequirement";
    private static final String LINK_TYPE_VALIDATE = "com.ibm.clm.validatesRequirement";
    private static final String LINK_TYPE_VALIDATE_SET = "com.ibm.clm.validatesRequirementsSet";
    private static final String TABLE_REQ_COLL_MAP = "REQUICOL_REQUIREMENT_LOOKUP";
    private static final String TABLE_REQ_HIERARCHY_MAP = "REQUIREMENT_HIERARCHY";
    private static final String TABLE_REQ_REQUEST_MAP = "REQUIREMENT_REQUEST_LOOKUP";
    private static final String TABLE_REQ_REQ_MAP = "REQUIREMENT_REQUIREMENT_LOOKUP";
    private static final String TABLE_COLL_TP_MAP = "REQUICOL_TESTPLAN_LOOKUP";
    private static final String TABLE_REQ_TC_MAP = "REQUIREMENT_TESTCASE_LOOKUP";

    // The following map counts capture only the insertions into the map tables, not the full sizes
    private long selectedRecordsCount = 0; // records retrieved from staging DB
    private int insertedRequestsMapCount = 0; // requests map table
    private int insertedHierarchyMapCount = 0; // hierarchy map table
    private int insertedTestPlanMapCount = 0; // testplan map table
    private int insertedTCMapCount = 0; // testcase map table
    private int insertedCollMapCount = 0;  // collection map table
    private int insertedRqrmntMapCount = 0;  // requirement-requirement map
    /**
     * Totals for this instance, bumped by the loadRecordIntoDW overloads: inserted counts new
     * mapping rows, matched counts rows already present, and ignored counts calls skipped because
     * an id was -1. They are never reset between pages, so the execute summary logs are
     * cumulative.
     */
    private long insertedRecordsCount = 0;
    private long matchedRecordsCount = 0;
    private long ignoredRecordsCount = 0;
    /**
     * Rows whose transformRecord call threw; execute compares this against failureThreshold after
     * each failure.
     */
    private long failedRecordCount = 0;
    /**
     * Starts true and is cleared only by execute, once failedRecordCount passes a non-negative
     * failureThreshold; callers read it through continueOnFailure().
     */
    private boolean continueOnFailure = true;
    
    // row counts taken at construction and after each statistics update
    private int initialRequestsMapCount = 0;
    private PreparedStatement countRequestsMapStmt = null;
    private int initialHierarchyMapCount = 0;
    private PreparedStatement countHierarchyMapStmt = null;
    private int initialTestPlanMapCount = 0;
    private PreparedStatement countTestPlanMapStmt = null;
    private int initialTCMapCount = 0;
    private PreparedStatement countTCMapStmt = null;
    private int initialCollMapCount = 0;
    private PreparedStatement countCollMapStmt = null;
    private int initialRqrmntMapCount = 0;
    private PreparedStatement countRqrmntMapStmt = null;

    private boolean statementsPrepared = false;
    /**
     * Each lookup statement is given to RRCLookups.lookupByID with an external UUID and yields an
     * internal id; every caller here treats -1 as not found.
     */
    private PreparedStatement reqmntIdLookupStmt = null;
    private PreparedStatement lnkTypeIdLookupStmt = null;
    private PreparedStatement rqstIdLookupStmt = null;
    private PreparedStatement reqmntCollIdLookupStmt = null;
    private PreparedStatement testcaseIdLookupStmt = null;
    private PreparedStatement testscriptStepIdLookupStmt = null;
    private PreparedStatement testplanIdLookupStmt = null;
    private PreparedStatement reqmntRqstIdLookupStmt = null;
    private PreparedStatement insertRecordStmt = null;
    private PreparedStatement reqmntHierLookupStmt = null;
    private PreparedStatement reqmntRqmntLookupStmt = null;
    private PreparedStatement reqmntReqCollIdLookupStmt = null;
    private PreparedStatement reqCollTestplanIdLookupStmt = null;
    
    /**
     * Existence checks keyed on an id pair, some with a link type; each is paired with the insert
     * statement for the same table below and used by one of the loadRecordIntoDW overloads.
     */
    private PreparedStatement reqmntTestcaseIdLookupStmt = null;
    private PreparedStatement reqmntTestscriptStepIdLookupStmt = null;
    /**
     * Insert statements for the mapping tables; their parameter order matches the check statement
     * they are paired with, so the same id pair is probed and then written.
     */
    private PreparedStatement insertReqmntRqstIdRecordStmt = null;
    private PreparedStatement insertReqmntHierRecordStmt = null;
    private PreparedStatement insertReqmntReqmntRecordStmt = null;
    private PreparedStatement insertReqcollReqRecordStmt = null;
    private PreparedStatement insertReqmntTCRecordStmt = null;
    private PreparedStatement insertReqmntTSSRecordStmt = null;
    private PreparedStatement insertReqcollTPRecordStmt = null;

    /**
     * Used together by createPlaceholder: idMaxValStmt reads the highest REQUIREMENT_ID, and
     * insertPlaceholderStmt writes a new REQUIREMENT row with the next id.
     */
    private PreparedStatement insertPlaceholderStmt = null;
    private PreparedStatement idMaxValStmt = null;

    private static final Log g_logger = LogFactory
    .getLog(RRCRequirementsLookupsETL.class);

	/**
	 * Label passed to metrics.start and metrics.stop around each execute call; it must match in
	 * both places for the timing to pair up.
	 */
	private String metricsOp = "RRC Requirement Lookups Job";


    /**
     * Prepares all statements before resetInitialCounts runs, because that method executes the
     * count statements and would find them still null otherwise. The statements belong to conn, so
     * execute is expected to be handed the same connection.
     */
    public RRCRequirementsLookupsETL(Connection conn, IInternalDataWarehouseService dwHelperService, int failureThreshold, RRCETLMetrics metrics, boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo)
            throws SQLException, TeamRepositoryException {
    	super (dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);
    	if (!statementsPrepared) {
    		initPrepareStatements(conn);
    		statementsPrepared = true;
    	}
        // Takes the baseline row counts that needsStatisticsUpdate and getTableNamesForStats
        // compare against.
        resetInitialCounts();
	}
    
	/**
	 * Stores the current row count of each of the six map tables as a baseline and zeroes the
	 * matching per-table insert counters. It runs at construction and again after a statistics
	 * update, so later checks measure growth since the last refresh, not since the job began.
	 */
	private void resetInitialCounts() throws SQLException {
		this.getTracer().record(this.getSource("resetInitialCounts()"), "CALL");
        this.initialRequestsMapCount = this.getRowsCount(this.countRequestsMapStmt);
        this.initialHierarchyMapCount = this.getRowsCount(this.countHierarchyMapStmt);
        this.initialTestPlanMapCount = this.getRowsCount(this.countTestPlanMapStmt);
        this.initialTCMapCount = this.getRowsCount(this.countTCMapStmt);
        this.initialCollMapCount = this.getRowsCount(this.countCollMapStmt);
        this.initialRqrmntMapCount = this.getRowsCount(this.countRqrmntMapStmt);
        
        this.insertedRequestsMapCount = 0;
        this.insertedHierarchyMapCount = 0;
        this.insertedTestPlanMapCount = 0;
        this.insertedTCMapCount = 0;
        this.insertedCollMapCount = 0;
        this.insertedRqrmntMapCount = 0;
	}
	
    /**
     * Executes the Java ETL
     * 
     * @param dwConnection the database connection
     * @param page the page of results being looked up
     * @param modifiedSince the "modified since" date of the last populate
     * @return true if execution was successful
     */
    @Override
    public boolean execute(Connection dwConnection, List<RESTResourceRow> page, String modifiedSince)
    {
    	// The trace source string is computed once and reused for every trace entry in this call.
    	String traceSource = getSource("execute(?,...)");
    	getTracer().record(traceSource, "CALL");
		// This start is paired with the metrics.stop in the finally block; the null-page return
		// below comes before the try, so it is not covered by that finally.
		metrics.start(metricsOp, 3);

		g_logger.info(new StringBuilder("***********Start to execute the Java ETL of ").append(this.getClass().getName()).append("********************").toString());

		// A null page is treated as end of input and reported as success, with no rows processed
		// and no statistics check.
		if (page==null) {
			getTracer().record(traceSource, "Page is null");
			g_logger.debug("Null page; no more pages?");
			return true;
		}
        try {
        	// The set is rebuilt on each call, so duplicates are only detected within a single
        	// page; the same row on two pages is transformed twice, and the existence checks in
        	// loadRecordIntoDW then count it as matched.
        	Set<RRCRequirementsLookup> processed = new HashSet<RRCRequirementsLookup>(page.size());
        	getTracer().record(traceSource, "Processing page results", page.size());
			for(RESTResourceRow row: page) {        	
				// Null entries and deleted resources are skipped before deduplication and are not
				// counted in any total.
				if (row==null) continue;
				if (row.IsDeleted) {
					g_logger.trace(new StringBuilder(String.valueOf(row.URL)).append(" deleted. Ignoring...").toString());
					continue;
				}
		        getTracer().record(traceSource, "Processing [row]", row);
				// Copies the row's raw strings into a fresh lookup object; all id fields start at
				// -1 and are filled in by transformRecord.
				RRCRequirementsLookup rqmtlookup = new RRCRequirementsLookup();
		        rqmtlookup.uuid = row.UUID;
		        rqmtlookup.url = row.URL;
		        rqmtlookup.format = row.Format;
		        rqmtlookup.implementedBy = row.ImplementedBy;
		        rqmtlookup.validatedBy = row.ValidatedBy;
		        rqmtlookup.affectedBy = row.AffectedBy;
		        rqmtlookup.trackedBy = row.TrackedBy;
		        rqmtlookup.linkTypeUUID = row.GenericLinkTypeUUID;
		        rqmtlookup.linkTypeName = row.GenericLinkTypeName;
		        rqmtlookup.ModuleArtifactUUID = row.ModuleArtifactUUID;
		        rqmtlookup.ModuleArtifactURL = row.ModuleArtifactURL;
		        rqmtlookup.ModuleUUID = row.ModuleUUID;
		        // On versions where versionIsAtLeast402or403() holds, the row carries parent and
		        // child flags directly, and GenericLink is the related story whenever either flag
		        // is set.
		        if (versionIsAtLeast402or403()) {
		        	rqmtlookup.isChild = row.isChild;
		        	rqmtlookup.isParent = row.isParent;
		        	if (row.isChild || row.isParent)
		        		rqmtlookup.decomposition = row.GenericLink; // story UUID of related story
		        } else if ("Decomposition".equals(rqmtlookup.linkTypeName)) {
		        	// older versions: parent/child information is only available through the title of the generic link
		        	rqmtlookup.decomposition = row.GenericLink; // story UUID for related story
		        	// Example: an older row with link type name "Decomposition" and title "Parent
		        	// Of" sets isParent, so transformRecord maps this requirement to the looked-up
		        	// child. Any other title leaves both flags false, but decomposition is still
		        	// set, so the row cannot reach the generic hierarchy branch, which requires
		        	// decomposition to be null.
		        	if (!RRCUtil.isNullOrEmpty(row.GenericLink)) {
		        		if ("Parent Of".equals(row.GenericLinkTitle))
		        			rqmtlookup.isParent = true; // related story is a child of current story
		        		else if ("Child Of".equals(row.GenericLinkTitle))
		        			rqmtlookup.isChild = true; // related story is a parent of current story
		        	}
		        }
		        // Copied for every version and every link type; in the decomposition cases it
		        // holds the same UUID as decomposition.
		        rqmtlookup.genericLink = row.GenericLink;
		        rqmtlookup.genericLinkURL = row.GenericLinkURL;
		        // HashSet.add returns false when an equal lookup is already present, that is, when
		        // all fifteen string fields match, so such a row is skipped before it is counted
		        // or transformed.
		        if (!processed.add(rqmtlookup)) {
         			continue;
         		}
		        // Counts distinct rows handed to transformRecord, including those that later fail
		        // or are ignored.
		        selectedRecordsCount++;
		        try {
				    getTracer().record(traceSource, "Transforming [row]", row);
					this.transformRecord(dwConnection, rqmtlookup);
				} catch(Exception e) {
					// Example with failureThreshold 2: the first two failures are logged and the
					// loop goes on; the third makes failedRecordCount 3, which exceeds 2, so the
					// exception is rethrown. A threshold of -1 never stops the loop.
					failedRecordCount++;
					g_logger.error(String.format("Could not transform lookups for %s", row.Name));
					g_logger.error(new StringBuilder("\t").append(row.toString()).toString());
					if ((failureThreshold > -1) && (failedRecordCount > failureThreshold)) {
						g_logger.warn(String.format("Failure threshold %s exceeded", failureThreshold));
						continueOnFailure = false;
						// The rethrow is caught by the outer catch below, so execute returns false
						// and skips both the statistics check and the summary logs.
						throw e;
					}
				}
			}
        	    	    		
    		// update statistics for the mapping table(s)
    		if (this.needsStatisticsUpdate()) {
    			getTracer().record(traceSource, "Updating statistics");
    			metrics.start("Updating RRC tables statistics", 1);
    			// Only tables whose growth passes shouldUpdateStats are listed, so a page that
    			// triggers the check may refresh just one table.
    			FullTableName names[] = this.getTableNamesForStats();
    			for (FullTableName tableName : names) { 
    				this.getTracer().record(traceSource, "Updating statistics", tableName);
    				g_logger.info(new StringBuilder("Updating statistics for ").append(tableName.getTableName()).toString());
    				// A failed statistics update for one table is logged as a warning and the loop
    				// moves on to the remaining tables; it does not fail the page.
    				try {
    					this.dwHelperService.updateStatistics(dwConnection, tableName.getSchema(), tableName.getTableName());
    				} catch (TeamRepositoryException e) {
    					g_logger.warn(e.getMessage());
    					this.getTracer().dump();
    				}
    			}
    			// Re-baselines the row counts after the refresh, so the next page only triggers an
    			// update after further growth.
    			this.resetInitialCounts();
    			metrics.stop("Updating RRC tables statistics");
    		}

        	  	        
			// These totals come from instance fields that are never reset, so on later pages they
			// include every earlier page processed by this instance.
			g_logger.info(new StringBuilder("Total Records Selected = ").append(selectedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records Inserted into DataWarehouse = ").append(insertedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records that matched with the already existing records into DataWarehouse = ").append(matchedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records ignored due to the default value(-1) of IDs = ").append(ignoredRecordsCount).toString());
			g_logger.info(new StringBuilder("***********End to execute the Java ETL of ").append(this.getClass().getName()).append("********************").toString());
			return true;
		} catch(Exception e) {
			g_logger.error(e);
			this.getTracer().dump();
			return false;
		} finally {
			// Runs on every path that entered the try, whether it returned true or false.
			metrics.stop(metricsOp);		
		}
    }
	
    
    /** Set up the prepared statements used to look up and insert data in the ODS DW
     * 
     * @param dwConn the DW connection
     */
    private void initPrepareStatements(Connection dwConn) throws SQLException {
		// All statements are prepared on dwConn and use odsSchemaName from the superclass, so that
		// field must be set before this runs, which the super call in the constructor does first.
		getTracer().record(this.getSource("initPrepareStatements(?)"), "CALL");
		
		// lookup by IDs
        reqmntIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "REQUIREMENT_ID", "REQUIREMENT"));
        // Each of these single-key lookups is built by RRCLookups.lookupTableIDByEIDSQL from an id
        // column and a table; lookupByID binds a UUID to it and returns the id, or -1 when no row
        // matches.
        lnkTypeIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "LINK_TYPE_ID", "REQUIREMENT_LINK_TYPE"));
        rqstIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "REQUEST_ID", "REQUEST"));
        reqmntCollIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "REQUIREMENT_COLLECTION_ID", "REQUIREMENT_COLLECTION"));
        testplanIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "TESTPLAN_ID", "TESTPLAN"));
        testcaseIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "TESTCASE_ID", "TESTCASE"));
        testscriptStepIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "TESTSCRIPT_STEP_ID", "TESTSCRIPT_STEP"));

        // Requirements to requests, with a link type
        reqmntRqstIdLookupStmt = dwConn.prepareStatement(String.format(
        		"SELECT REQUIREMENT_ID, REQUEST_ID, LINK_TYPE FROM %s.REQUIREMENT_REQUEST_LOOKUP WHERE REQUIREMENT_ID = ? AND REQUEST_ID = ? AND LINK_TYPE = ?",
        		odsSchemaName));
       
        // Requirement to requirement
        reqmntRqmntLookupStmt = dwConn.prepareStatement(RRCLookups.lookupDataExistSQL(odsSchemaName, "REQUIREMENT_ID", "CREQUIREMENT_ID", "REQUIREMENT_REQUIREMENT_LOOKUP"));
        
        // Hierarchy: requirement-requirement, with a link type
        StringBuilder hierLookup = new StringBuilder("SELECT PRED_REQUIREMENT_ID FROM ");
        // Parameter order is predecessor id, successor id, link type id, which matches the three
        // setLong calls in the four-column loadRecordIntoDW.
        hierLookup.append(odsSchemaName);
        hierLookup.append(".REQUIREMENT_HIERARCHY WHERE ");
        hierLookup.append(" PRED_REQUIREMENT_ID = ? AND SUCC_REQUIREMENT_ID = ? AND LINK_TYPE_ID = ?");
        // The existence check compares only the three ids, while the insert also stores the link
        // type name, so two links differing only in name map to a single row.
        reqmntHierLookupStmt = dwConn.prepareStatement(hierLookup.toString());

        // Requirement collection: into a requirement collection
        reqmntReqCollIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupDataExistSQL(odsSchemaName, "REQUIREMENT_COLLECTION_ID", "REQUIREMENT_ID", "REQUICOL_REQUIREMENT_LOOKUP"));
        
        // Requirement collections to test plans
        reqCollTestplanIdLookupStmt = dwConn.prepareStatement(String.format(
        		"SELECT REQUIREMENT_COLLECTION_ID, TESTPLAN_ID, LINK_TYPE FROM %s.REQUICOL_TESTPLAN_LOOKUP WHERE REQUIREMENT_COLLECTION_ID = ? AND TESTPLAN_ID = ? AND LINK_TYPE = ?",
        		odsSchemaName));
        
        // Requirements to test cases       
        reqmntTestcaseIdLookupStmt = dwConn.prepareStatement(String.format(
        		"SELECT REQUIREMENT_ID, TESTCASE_ID, LINK_TYPE FROM %s.REQUIREMENT_TESTCASE_LOOKUP WHERE REQUIREMENT_ID = ? AND TESTCASE_ID = ? AND LINK_TYPE = ?",
        		odsSchemaName));
        
        // Requirements to test script steps
        reqmntTestscriptStepIdLookupStmt= dwConn.prepareStatement(String.format(
        		"SELECT REQUIREMENT_ID, TESTSCRIPT_STEP_ID, LINK_TYPE FROM %s.REQUIREMENT_SCRIPTSTEP_LOOKUP WHERE REQUIREMENT_ID = ? AND TESTSCRIPT_STEP_ID = ? AND LINK_TYPE = ?",
        		odsSchemaName));
        
        // insert record stmts
        insertReqmntRqstIdRecordStmt = dwConn.prepareStatement(String.format(
        		"INSERT INTO %s.REQUIREMENT_REQUEST_LOOKUP (REQUIREMENT_ID, REQUEST_ID, LINK_TYPE) VALUES (?,?,?)",
        		odsSchemaName));
        
        // The fourth value is the link type name, bound with setString by the four-column
        // loadRecordIntoDW.
        StringBuilder hierIns = new StringBuilder("INSERT INTO ");
        hierIns.append(odsSchemaName);
        hierIns.append(".REQUIREMENT_HIERARCHY (PRED_REQUIREMENT_ID, SUCC_REQUIREMENT_ID, LINK_TYPE_ID, LINK_TYPE) ");
        hierIns.append(" VALUES (?, ?, ?, ?) ");
        insertReqmntHierRecordStmt = dwConn.prepareStatement(hierIns.toString());

        // Two-id inserts built by RRCLookups.insertMappingDataSQL, used with the two-column
        // overloads of loadRecordIntoDW and insertRecord.
        insertReqmntReqmntRecordStmt = dwConn.prepareStatement(RRCLookups.insertMappingDataSQL(odsSchemaName, "REQUIREMENT_ID", "CREQUIREMENT_ID", "REQUIREMENT_REQUIREMENT_LOOKUP"));
        insertReqcollReqRecordStmt = dwConn.prepareStatement(RRCLookups.insertMappingDataSQL(odsSchemaName, "REQUIREMENT_COLLECTION_ID", "REQUIREMENT_ID", "REQUICOL_REQUIREMENT_LOOKUP"));
        // This and the two inserts below take two ids plus a link type string, matching the
        // three-column overloads.
        insertReqcollTPRecordStmt = dwConn.prepareStatement(String.format(
        		"INSERT INTO %s.REQUICOL_TESTPLAN_LOOKUP (REQUIREMENT_COLLECTION_ID, TESTPLAN_ID, LINK_TYPE) VALUES (?, ?, ?)", 
        		odsSchemaName));        
        insertReqmntTCRecordStmt = dwConn.prepareStatement(String.format(
        		"INSERT INTO %s.REQUIREMENT_TESTCASE_LOOKUP (REQUIREMENT_ID, TESTCASE_ID, LINK_TYPE) VALUES (?,?,?)",
        		odsSchemaName));
        insertReqmntTSSRecordStmt = dwConn.prepareStatement(String.format(
        		"INSERT INTO %s.REQUIREMENT_SCRIPTSTEP_LOOKUP (REQUIREMENT_ID, TESTSCRIPT_STEP_ID, LINK_TYPE) VALUES (?,?,?)",
        		odsSchemaName));
        
        // Row-count queries for the six map tables, read by resetInitialCounts at construction and
        // after each statistics refresh.
        countRequestsMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUIREMENT_REQUEST_LOOKUP",
        		odsSchemaName));
        countHierarchyMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUIREMENT_HIERARCHY",
        		odsSchemaName));
        countTestPlanMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUICOL_TESTPLAN_LOOKUP",
        		odsSchemaName));
        countTCMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUIREMENT_TESTCASE_LOOKUP",
        		odsSchemaName));
        countCollMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUICOL_REQUIREMENT_LOOKUP",
        		odsSchemaName));
        countRqrmntMapStmt = dwConn.prepareStatement(String.format(
        		"SELECT COUNT(*) FROM %s.REQUIREMENT_REQUIREMENT_LOOKUP",
        		odsSchemaName));
        
        // Column order URL, EXTERNAL_ID, ISSOFTDELETED, REQUIREMENT_ID matches the four bindings
        // in createPlaceholder.
        StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
        insertSQL.append(odsSchemaName);
        insertSQL.append(".REQUIREMENT (URL, EXTERNAL_ID, ISSOFTDELETED, REQUIREMENT_ID)");
        insertSQL.append(" VALUES (?,?,?,?)");
        insertPlaceholderStmt = dwConn.prepareStatement(insertSQL.toString());
        
        // Gives createPlaceholder the current highest id, from which it takes the next value.
        StringBuilder idMaxValSQL = new StringBuilder("SELECT MAX(REQUIREMENT_ID) FROM ");
        idMaxValSQL.append(odsSchemaName);
        idMaxValSQL.append(".REQUIREMENT ");
        idMaxValStmt = dwConn.prepareStatement(idMaxValSQL.toString());
    }
	    
    /**
     * Transform regular (non-child) requirements to determine relationships amongst various artifacts and requirement to 
     * requirement relationships.
     * 
     * Any resource that isn't a child AND that is also a target for relationship is created as a placeholder.
     * 
     * 
     * @param con - DW connection
     * @param record - requirements lookup object, with all the parameters parsed from the RDS currently being processed
     */
    @SuppressWarnings("null")
    private void transformRecord(Connection con, Object record) throws SQLException {
    	// Resolves the record's UUIDs to internal ids, then writes at most one main mapping,
    	// chosen in order: module, collection, parent, child, link to a collection, generic link.
    	// It also writes the request and test links and, for a bound artifact, the module link.
    	// Lookups that fail leave -1 and only produce warnings or ignored counts; SQL errors
    	// propagate to execute.
    	getTracer().record(this.getSource("transformRecord(?, record)"), "CALL", record);
    	// execute always passes an RRCRequirementsLookup, so this cast holds for the only caller.
    	RRCRequirementsLookup rqmtlookup = (RRCRequirementsLookup) record;
    	try {
    		// The source is tried as a requirement first and, only if that fails, as a requirement
    		// collection, so at most one of the two ids is set.
    		rqmtlookup.requirementId = RRCLookups.lookupByID(con, rqmtlookup.uuid, reqmntIdLookupStmt);
    		if (rqmtlookup.requirementId == -1) {
    			rqmtlookup.reqmntCollId = RRCLookups.lookupByID(con, rqmtlookup.uuid, reqmntCollIdLookupStmt);
    		}
    		// A UUID that matches neither table ends the transform with a log entry but no
    		// exception, so it is not counted as a failure. A row with an empty UUID continues
    		// with both ids at -1, and every load keyed on the source id is then counted as
    		// ignored.
    		if (rqmtlookup.requirementId == -1 && rqmtlookup.reqmntCollId == -1 && !RRCUtil.isNullOrEmpty(rqmtlookup.uuid)) {
    			g_logger.error(new StringBuilder("Req ID not found for url ").append(rqmtlookup.url).toString());
    			g_logger.error(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
    			return; // we have a UUID so this was as requirement or req collection at one point in time.
    				// If we can't find the ID, fail with a message.
    		}
    		
    		// reqmntCollId is only looked up when the requirement lookup failed, so a true value
    		// here means the source is a collection and not a requirement.
    		boolean sourceIsCollection = rqmtlookup.reqmntCollId > -1;
    		boolean sourceIsModule = sourceIsCollection && "Module".equals(rqmtlookup.format); // the top element of a binding is a module
    		boolean pointsToCollection = false;
    		
    		// Parent and child lookups both use the decomposition UUID in the REQUIREMENT table;
    		// they are skipped for collections, leaving decompChildId and decompParentId at -1.
    		if (!sourceIsCollection && (rqmtlookup.isParent) ) {
    			rqmtlookup.decompChildId = RRCLookups.lookupByID(con, rqmtlookup.decomposition, reqmntIdLookupStmt);
    		}
    		
    		if (!sourceIsCollection && ( rqmtlookup.isChild ) ) {
    			rqmtlookup.decompParentId = RRCLookups.lookupByID(con, rqmtlookup.decomposition, reqmntIdLookupStmt);
    		}
    		
    		// implementedBy, affectedBy and trackedBy all resolve against the REQUEST table and
    		// write to REQUIREMENT_REQUEST_LOOKUP, differing only in the link type constant.
    		if ( ! sourceIsCollection && !RRCUtil.isNullOrEmpty(rqmtlookup.implementedBy) ) {
    			rqmtlookup.requestId = RRCLookups.lookupByID(con, rqmtlookup.implementedBy, rqstIdLookupStmt);
    			if (-1 == rqmtlookup.requestId)  {
    				g_logger.warn(new StringBuilder("Could not identify the request ").append(rqmtlookup.implementedBy).append(" implementing ").append(rqmtlookup.url).toString());
    			} else {
    				// The requirementId check matters when the source UUID was empty: the request
    				// is still looked up, but no mapping is written.
    				if (rqmtlookup.requirementId > -1) loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.requestId, LINK_TYPE_IMPL,
    					reqmntRqstIdLookupStmt, insertReqmntRqstIdRecordStmt);
    			}
    		}
    		// Same as above for the affecting request, stored under LINK_TYPE_AFFECT.
    		if ( ! sourceIsCollection && !RRCUtil.isNullOrEmpty(rqmtlookup.affectedBy) ) {
    			rqmtlookup.affectedById = RRCLookups.lookupByID(con, rqmtlookup.affectedBy, rqstIdLookupStmt);
    			if (-1 == rqmtlookup.affectedById)  {
    				g_logger.warn(new StringBuilder("Could not identify the request ").append(rqmtlookup.affectedBy).append(" affecting ").append(rqmtlookup.url).toString());
    			} else {
					if (rqmtlookup.requirementId > -1) loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.affectedById, LINK_TYPE_AFFECT,
    					reqmntRqstIdLookupStmt, insertReqmntRqstIdRecordStmt);
    			}
    		}
    		// Same as above for the tracking request, stored under LINK_TYPE_TRACK.
    		if ( ! sourceIsCollection && !RRCUtil.isNullOrEmpty(rqmtlookup.trackedBy) ) {
    			rqmtlookup.trackedById = RRCLookups.lookupByID(con, rqmtlookup.trackedBy, rqstIdLookupStmt);
    			if (-1 == rqmtlookup.trackedById)  {
    				g_logger.warn(new StringBuilder("Could not identify the request ").append(rqmtlookup.trackedBy).append(" tracking ").append(rqmtlookup.url).toString());
    			} else {
					if (rqmtlookup.requirementId > -1) loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.trackedById, LINK_TYPE_TRACK,
    					reqmntRqstIdLookupStmt, insertReqmntRqstIdRecordStmt);
    			}
    		}
    		// A validating UUID is tried as a test case first and, only if that fails, as a test
    		// script step, so at most one of the two ids is set.
    		if ( ! sourceIsCollection && !RRCUtil.isNullOrEmpty(rqmtlookup.validatedBy) ) {
    			rqmtlookup.testcaseId = RRCLookups.lookupByID(con, rqmtlookup.validatedBy, testcaseIdLookupStmt);
    			if (-1 == rqmtlookup.testcaseId) {
    				rqmtlookup.testscriptStepId = RRCLookups.lookupByID(con, rqmtlookup.validatedBy, testscriptStepIdLookupStmt);
	    			if (-1 == rqmtlookup.testscriptStepId) {
	    				g_logger.warn(new StringBuilder("Could not identify the test case or the test script step ").append(rqmtlookup.validatedBy).append(" validating ").append(rqmtlookup.url).toString());
	    			}
    			}
    			// A test case takes precedence over a test script step, and each goes to its own
    			// map table under the same LINK_TYPE_VALIDATE.
    			if (rqmtlookup.testcaseId > -1 && rqmtlookup.requirementId > -1) { 
    			    loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.testcaseId, LINK_TYPE_VALIDATE,
    					reqmntTestcaseIdLookupStmt, insertReqmntTCRecordStmt);
    			} else if (rqmtlookup.testscriptStepId > -1 && rqmtlookup.requirementId > -1 ) {
    			    loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.testscriptStepId, LINK_TYPE_VALIDATE,
    			            reqmntTestscriptStepIdLookupStmt, insertReqmntTSSRecordStmt);
    			}
    		}
    		
        	// For a collection the test case lookup above never runs, so testcaseId is still -1
        	// here; the validating UUID is then tried as a test plan.
        	if ( sourceIsCollection && !RRCUtil.isNullOrEmpty(rqmtlookup.validatedBy) && (rqmtlookup.testcaseId == -1) ) { // it may either be the test case or the test plan that should be linked here
        		rqmtlookup.testplanId = RRCLookups.lookupByID(con, rqmtlookup.validatedBy, testplanIdLookupStmt);
        		if (-1 == rqmtlookup.testplanId)  {
        			g_logger.warn(new StringBuilder("Could not identify the test plan ").append(rqmtlookup.validatedBy).append(" validating ").append(rqmtlookup.url).toString());
        		} else {
        			if ( rqmtlookup.reqmntCollId > -1 ) loadRecordIntoDW(con, rqmtlookup.reqmntCollId, rqmtlookup.testplanId, LINK_TYPE_VALIDATE_SET, 
        					reqCollTestplanIdLookupStmt, insertReqcollTPRecordStmt);
        		}	    			
			}
        	// A generic link points to something. That something may be a collection of requirements so Requirements here includes Collections
        	if (!RRCUtil.isNullOrEmpty(rqmtlookup.genericLink)) {
        		// A generic link target is tried as a requirement and then as a collection;
        		// pointsToCollection is true only when the collection lookup succeeded.
        		rqmtlookup.genericLinkId = RRCLookups.lookupByID(con, rqmtlookup.genericLink, reqmntIdLookupStmt);
        		if (rqmtlookup.genericLinkId == -1) {
        			rqmtlookup.genericLinkId = RRCLookups.lookupByID(con, rqmtlookup.genericLink, reqmntCollIdLookupStmt);
        			pointsToCollection = rqmtlookup.genericLinkId > -1;
				}
        	}
    		// The resolved link type id is required for a hierarchy row; for a collection, a found
    		// id instead stops the collection link below.
    		if (!RRCUtil.isNullOrEmpty(rqmtlookup.linkTypeUUID)) {
    			rqmtlookup.linkTypeId = RRCLookups.lookupByID(con, rqmtlookup.linkTypeUUID, lnkTypeIdLookupStmt);
    			if (rqmtlookup.linkTypeId == -1)
    				g_logger.warn(new StringBuilder("Could not identify the link type for ").append(rqmtlookup.linkTypeName).toString());
    		}
    		
       		// look up the module artifact, if any
    		if (!RRCUtil.isNullOrEmpty(rqmtlookup.ModuleArtifactUUID)) {
    			// Needed only by the module branch below; when the UUID is empty, ModuleArtifactID
    			// stays -1.
    			rqmtlookup.ModuleArtifactID = RRCLookups.lookupByID(con, rqmtlookup.ModuleArtifactUUID, reqmntIdLookupStmt);
    		}
    		
    		// A source that is not itself a module but names a module is treated as bound to it;
    		// the module is looked up among collections, and the link is written after the main
    		// branch.
    		boolean sourceIsBinding = false;
    		if ( ! sourceIsModule ) {
    			if (!RRCUtil.isNullOrEmpty(rqmtlookup.ModuleUUID)) {
    				sourceIsBinding = true;
    				rqmtlookup.ModuleID = RRCLookups.lookupByID(con, rqmtlookup.ModuleUUID, reqmntCollIdLookupStmt);
    			}
    		}
    		
    		// Example: a collection with format "Module" whose artifact UUID is unknown but has a
    		// URL gets a placeholder REQUIREMENT row, which is then mapped under the collection in
    		// REQUICOL_REQUIREMENT_LOOKUP.
    		if ( sourceIsModule ) {
    			// source is a module; link it to its module artifact
    			boolean shouldAttemptToLink = true;
    			// A placeholder needs both a non-blank UUID and a non-blank URL; without them no
    			// link is attempted.
    			if (rqmtlookup.ModuleArtifactID == -1) {  // lookup was unsuccessful
    				if (rqmtlookup.ModuleArtifactUUID != null &&
    						rqmtlookup.ModuleArtifactURL != null &&
    						!"".equals(rqmtlookup.ModuleArtifactUUID.trim()) &&
    						!"".equals(rqmtlookup.ModuleArtifactURL.trim())) {
    					
    					// createPlaceholder returns -1 when the new row cannot be read back by
    					// UUID, which cancels the link.
    					rqmtlookup.ModuleArtifactID = this.createPlaceholder(con, rqmtlookup.ModuleArtifactUUID, rqmtlookup.ModuleArtifactURL);
						if (rqmtlookup.ModuleArtifactID == -1) {
							g_logger.error(new StringBuilder("Could not generate placeholder for binding ").append(rqmtlookup.ModuleArtifactURL).toString());
							g_logger.error(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
							shouldAttemptToLink = false;
						}
    				} else {
    					g_logger.trace("Insufficient information to generate placeholder (no context info)");
    					g_logger.trace(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
    					shouldAttemptToLink = false;
    				}
    			}
				if (shouldAttemptToLink) {
	    			this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading module-artifact info into DW", rqmtlookup);
	    			// Two-column load into REQUICOL_REQUIREMENT_LOOKUP with the collection as the
	    			// first id and the artifact as the second.
	    			this.loadRecordIntoDW(con, rqmtlookup.reqmntCollId, rqmtlookup.ModuleArtifactID, reqmntReqCollIdLookupStmt, insertReqcollReqRecordStmt);
				}
    		} else if ( sourceIsCollection ) {
    			// A collection is linked to its generic link target only when no link type was
    			// resolved. The placeholder step below still runs whenever the target is missing;
    			// only the final load depends on this flag.
    			boolean shouldAttemptToLink = (rqmtlookup.linkTypeId == -1);
    			if (rqmtlookup.genericLinkId == -1) { // neither a requirement nor a collection was found
    				if (rqmtlookup.genericLink != null && 
        					rqmtlookup.genericLinkURL != null && 
        					!"".equals(rqmtlookup.genericLink.trim()) && 
        					!"".equals(rqmtlookup.genericLinkURL.trim())) {
        				// Creates a REQUIREMENT placeholder from the link UUID and URL so the
        				// mapping has an id to point at.
        				rqmtlookup.genericLinkId = this.createPlaceholder(con, rqmtlookup.genericLink, rqmtlookup.genericLinkURL);
						if (rqmtlookup.genericLinkId == -1) {
							g_logger.error(new StringBuilder("Could not generate placeholder for ").append(rqmtlookup.genericLinkURL).toString());
							g_logger.error(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
							shouldAttemptToLink = false;
						}
        			} else {
    					g_logger.trace("Insufficient information to generate placeholder (no link info)");
    					g_logger.trace(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
        				shouldAttemptToLink = false;
        			}    				
    			}
				if (shouldAttemptToLink) {
					this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading collection-artifact info into DW", rqmtlookup);
					// Maps the collection to the requirement or placeholder; an existing pair is
					// counted as matched, not inserted again.
					this.loadRecordIntoDW(con, rqmtlookup.reqmntCollId, rqmtlookup.genericLinkId, reqmntReqCollIdLookupStmt, insertReqcollReqRecordStmt);
				}
    		} else if ( (rqmtlookup.isParent) && (rqmtlookup.decompChildId > -1) ) {
    			// source is a requirement and points to a child requirement (top link)
    			// decomposition is requirement to requirement
    			this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading parent mapping", rqmtlookup);
    			// Parent-side rows store (this requirement, child), and child-side rows below
    			// store (parent, this requirement), so both sides of one decomposition produce the
    			// same pair and the existence check keeps a single row.
    			loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.decompChildId, 
    					reqmntRqmntLookupStmt, insertReqmntReqmntRecordStmt);
    		} else if ( (rqmtlookup.isChild) && (rqmtlookup.decompParentId > -1) ) {
    			// source is a requirement and points to a parent requirement (bottom link)
    			// decomposition is requirement to requirement
				this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading child mapping", rqmtlookup);
    			// Reached only when isParent did not already produce a mapping with a found child.
    			loadRecordIntoDW(con, rqmtlookup.decompParentId, rqmtlookup.requirementId, 
    					reqmntRqmntLookupStmt, insertReqmntReqmntRecordStmt);
    		} else if ( pointsToCollection ) {
    			// An element pointing at a collection is stored as collection then requirement,
    			// the same column order used by the module and collection branches; a typed link
    			// to a collection writes nothing.
    			if ( rqmtlookup.linkTypeId == -1 ) { // element linked to a collection without a link type
    				loadRecordIntoDW(con, rqmtlookup.genericLinkId, rqmtlookup.requirementId, 
        					reqmntReqCollIdLookupStmt, insertReqcollReqRecordStmt);
    			}
    		} else if ( rqmtlookup.decomposition == null ) { 
    			// source is a requirement and points to an arbitrary requirement or is a child of an arbitrary requirement
				boolean shouldAttemptToLink = true;
				// Reached for plain requirement-to-artifact links with no decomposition. A missing
				// target gets a placeholder only when the row carries a link type UUID, since a
				// hierarchy row needs a link type.
				if (rqmtlookup.genericLinkId == -1) { // lookup was unsuccessful
					
					// Without a link type UUID, no placeholder is created, and the
					// shouldAttemptToLink flag skips the load.
					if(RRCUtil.isNullOrEmpty(rqmtlookup.linkTypeUUID)) { // without a link type there is no link
						shouldAttemptToLink = false;
					} else {
	    				if (rqmtlookup.genericLink != null && 
	    					rqmtlookup.genericLinkURL != null && 
	    					!"".equals(rqmtlookup.genericLink.trim()) && 
	    					!"".equals(rqmtlookup.genericLinkURL.trim())) {
	    					
	    					// genericLink is the UUID of the related artifact; genericLinkURL is its URL
	    					rqmtlookup.genericLinkId = this.createPlaceholder(con, rqmtlookup.genericLink, rqmtlookup.genericLinkURL);
							// createPlaceholder returns -1 when the inserted row cannot be found
							// again by UUID; in that case the link is dropped with an error log.
							if (rqmtlookup.genericLinkId == -1) {
								g_logger.error(new StringBuilder("Could not generate placeholder for ").append(rqmtlookup.genericLinkURL).toString());
								g_logger.error(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
								shouldAttemptToLink = false;
							}
	    				} else {
	    					g_logger.trace("Insufficient information to generate placeholder (no link info)");
	    					g_logger.trace(new StringBuilder("\tLookup info: ").append(rqmtlookup.toString()).toString());
	    					shouldAttemptToLink = false;
	    				}
					}
				}
					
				if (shouldAttemptToLink) {
					this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading record into DW", rqmtlookup);
					// The four-column overload also requires linkTypeId above -1, so a link type
					// UUID that did not resolve ends up counted as ignored rather than inserted.
					loadRecordIntoDW(con, rqmtlookup.requirementId, rqmtlookup.genericLinkId, rqmtlookup.linkTypeId, rqmtlookup.linkTypeName, 
					        reqmntHierLookupStmt, insertReqmntHierRecordStmt);
				}
    			
    		}

    	      // Runs after and independently of the branches above, so a bound requirement can get
    	      // both its main mapping and its module mapping from one row.
    	      if ( sourceIsBinding) {  // set up the link from module to artifact regardless of type of artifact linked
  				if (rqmtlookup.ModuleID > -1)  {
  					   this.getTracer().record(this.getSource("transformRecord(?,...)"), "Loading binding into DW", rqmtlookup);
      					loadRecordIntoDW(con, rqmtlookup.ModuleID, rqmtlookup.requirementId, 
      							reqmntReqCollIdLookupStmt, insertReqcollReqRecordStmt);
      				}
         	      }

    	} catch (SQLException e) {
    		// Logs the record state and rethrows, so execute counts the row as failed and applies
    		// the failure threshold.
    		g_logger.error(e);
    		g_logger.error(new StringBuilder("\tFailed lookups transform: ").append(rqmtlookup.toString()).toString());
    		throw e;
    	}
    }

	/**
	 * Example: if MAX(REQUIREMENT_ID) is 41, a row with id 42, the given URL and UUID, and
	 * ISSOFTDELETED 1 is inserted. On an empty table MAX yields SQL NULL, getLong returns 0, and
	 * the new id is 1. The returned value comes from a fresh lookup by UUID, not from the computed
	 * id.
	 */
	private long createPlaceholder(Connection con, String genericLink, String genericLinkURL) throws SQLException {
		ResultSet idMaxValRS = null;
	    long id = -1;
		try {	    
		    // The result set is closed in the finally block before the insert runs, so only one
		    // result set from this method is open at a time.
		    idMaxValRS = idMaxValStmt.executeQuery();
		    if(idMaxValRS.next()) { // positioned at first result
		    	id = idMaxValRS.getLong(1); // get the max value
		    }
		} finally {
			RRCUtil.close(idMaxValRS, g_logger);
		}
    	insertPlaceholderStmt.setString(1, genericLinkURL);
    	insertPlaceholderStmt.setString(2, genericLink);
    	// The placeholder is written with ISSOFTDELETED set to 1.
    	insertPlaceholderStmt.setInt(3, 1);
    	insertPlaceholderStmt.setLong(4, id+1); // get the next value
    	insertPlaceholderStmt.execute();
        // Re-reading by UUID confirms the row is visible through the same lookup used elsewhere;
        // -1 signals the caller to skip the link.
        long placeholderId = RRCLookups.lookupByID(con, genericLink, reqmntIdLookupStmt);
        return placeholderId;
	}
    
	/**
	 * Inserts the (firstCol, secCol) pair through psInsertMappRec unless psCheckRecExist already
	 * returns a row for it. Callers pass boxed primitive longs, so neither argument is null when
	 * unboxed here.
	 */
	private void loadRecordIntoDW(Connection conn, Long firstCol, Long secCol, PreparedStatement psCheckRecExist, PreparedStatement psInsertMappRec) throws SQLException {
		
		// Any -1 id means a lookup failed; the pair is counted as ignored and nothing is queried.
		if (firstCol > -1 && secCol > -1) {
			ResultSet idLookupRS = null;
			try {
				psCheckRecExist.setLong(1, firstCol);
				psCheckRecExist.setLong(2, secCol);
				
				idLookupRS = psCheckRecExist.executeQuery();
				// Any row from the check means the pair exists; only an empty result leads to the
				// insert.
				if (!idLookupRS.next()) {
					insertRecord(conn, firstCol, secCol, psInsertMappRec);					
					insertedRecordsCount++; // keep track of total inserted into map tables for job
				} else {
					matchedRecordsCount++;
					g_logger.trace(new StringBuilder("Record already exists for values ").append(firstCol).append(",").append(secCol).toString());
				}
				
			} finally {
				RRCUtil.close(idLookupRS, g_logger);
			}
		} else {
			ignoredRecordsCount++;
			g_logger.trace(new StringBuilder("Ignored the record having values ").append(firstCol).append(",").append(secCol).toString());
		}
		
	}

	
	/**
	 * Same as the two-column overload, with a link type string as the third key. Null or blank
	 * link types are replaced by LINK_TYPE_DEFAULT in both the check and the insert. For example,
	 * (7, 12, "") is checked and stored as (7, 12, "Unassigned").
	 */
	private void loadRecordIntoDW(Connection conn, Long firstCol, Long secCol, String thirdCol, PreparedStatement psCheckRecExist, PreparedStatement psInsertMappRec) throws SQLException {
		
		if (firstCol > -1 && secCol > -1) {
			ResultSet idLookupRS = null;
			try {
				psCheckRecExist.setLong(1, firstCol);
				psCheckRecExist.setLong(2, secCol);
				// The substitution must happen before the check as well as before the insert;
				// otherwise a blank link type would never match the stored "Unassigned" row.
				if(thirdCol == null || "".equals(thirdCol.trim())){
					psCheckRecExist.setString(3, LINK_TYPE_DEFAULT); // no link type given
				} else {
					psCheckRecExist.setString(3, thirdCol);					
				}
								
				idLookupRS = psCheckRecExist.executeQuery();
				if (!idLookupRS.next()) {
					// Reassigning the parameter only affects this call; the caller's string is
					// untouched.
					if(thirdCol == null || "".equals(thirdCol.trim())){
						thirdCol = LINK_TYPE_DEFAULT;
					}
					insertRecord(conn, firstCol, secCol, thirdCol, psInsertMappRec);					
					insertedRecordsCount++; // keep track of total inserted into map tables for job
				} else {
					matchedRecordsCount++;
					g_logger.trace(new StringBuilder("Record already exists for values ").append(firstCol).append(",").append(secCol).toString());
				}
				
			} finally {
				RRCUtil.close(idLookupRS, g_logger);
			}
		} else {
			ignoredRecordsCount++;
			g_logger.trace(new StringBuilder("Ignored the record having values ").append(firstCol).append(",").append(secCol).toString());
		}
		
	}
	
	/**
	 * Used only for REQUIREMENT_HIERARCHY: the three ids are both checked and inserted, and
	 * fourthCol, the link type name, is written but not compared. All three ids must be above -1.
	 */
	private void loadRecordIntoDW(Connection conn, Long firstCol, Long secCol, Long thirdCol, String fourthCol,  PreparedStatement psCheckRecExist, PreparedStatement psInsertMappRec) throws SQLException {
		
		if (firstCol > -1 && secCol > -1 && thirdCol > -1) {
			ResultSet idLookupRS = null;
			try {
				psCheckRecExist.setLong(1, firstCol);
				psCheckRecExist.setLong(2, secCol);
				psCheckRecExist.setLong(3, thirdCol);
								
				idLookupRS = psCheckRecExist.executeQuery();
				if (!idLookupRS.next()) {
					psInsertMappRec.setLong(1, firstCol);
					psInsertMappRec.setLong(2, secCol);
					psInsertMappRec.setLong(3, thirdCol);
					// The link type name is stored exactly as given and may be null, unlike the
					// three-column overload, which substitutes a default.
					psInsertMappRec.setString(4, fourthCol);
					psInsertMappRec.execute();
					insertedRecordsCount++; // keep track of total inserted into map tables for job
					} else {
					matchedRecordsCount++;
					g_logger.trace(new StringBuilder("Record already exists for values ").append(firstCol).append(",").append(secCol).toString()); 
				}
				
			} finally {
				RRCUtil.close(idLookupRS, g_logger);
			}
		} else {
			ignoredRecordsCount++;
			g_logger.trace(new StringBuilder("Ignored the record having values ").append(firstCol).append(",").append(secCol).append(",").append(thirdCol).toString());
		}
		
	}
	
	
	/**
	 * Binds two ids and executes the insert; the caller has already checked that the pair is
	 * absent.
	 */
	private void insertRecord(Connection dw, Long firstCol, Long secCol, PreparedStatement psInsertMappRec) throws SQLException {
		

		psInsertMappRec.setLong(1, firstCol);
		psInsertMappRec.setLong(2, secCol);
				
		psInsertMappRec.execute();					
		
	}
	
	
	/**
	 * Binds two ids and a link type already normalized by the caller, then executes the insert.
	 */
	private void insertRecord(Connection dw, Long firstCol, Long secCol, String thirdCol, PreparedStatement psInsertMappRec) throws SQLException {
		
		psInsertMappRec.setLong(1, firstCol);
		psInsertMappRec.setLong(2, secCol);
		psInsertMappRec.setString(3, thirdCol);
		psInsertMappRec.execute();					
		
	}
	
    @Override
    public void cleanup() {
        // Each statement is closed through RRCUtil.close and then nulled, so after cleanup this
        // instance holds no statements and must not run execute again.
        g_logger.debug("Closing SQL statements...");
        RRCUtil.close(countRequestsMapStmt, g_logger);
        RRCUtil.close(countHierarchyMapStmt, g_logger);
        RRCUtil.close(countTestPlanMapStmt, g_logger);
        RRCUtil.close(countTCMapStmt, g_logger);
        RRCUtil.close(countCollMapStmt, g_logger);
        RRCUtil.close(countRqrmntMapStmt, g_logger);
        countRequestsMapStmt = null;
        countHierarchyMapStmt = null;
        countTestPlanMapStmt = null;
        countTCMapStmt = null;
        countCollMapStmt = null;
        countRqrmntMapStmt = null;
        
        RRCUtil.close(reqmntIdLookupStmt, g_logger);
        reqmntIdLookupStmt = null;
        RRCUtil.close(insertPlaceholderStmt, g_logger);
        insertPlaceholderStmt = null;
        RRCUtil.close(idMaxValStmt, g_logger);
        idMaxValStmt = null;
        RRCUtil.close(lnkTypeIdLookupStmt, g_logger);
        lnkTypeIdLookupStmt = null;
        RRCUtil.close(rqstIdLookupStmt, g_logger);
        rqstIdLookupStmt = null;
        RRCUtil.close(reqmntCollIdLookupStmt, g_logger);
        reqmntCollIdLookupStmt = null;
        RRCUtil.close(testcaseIdLookupStmt, g_logger);
        testcaseIdLookupStmt = null;
        RRCUtil.close(testscriptStepIdLookupStmt, g_logger);
        testscriptStepIdLookupStmt = null;
        RRCUtil.close(testplanIdLookupStmt, g_logger);
		testplanIdLookupStmt = null;
        RRCUtil.close(reqmntRqstIdLookupStmt, g_logger);
		reqmntRqstIdLookupStmt = null;
        RRCUtil.close(insertRecordStmt, g_logger);
		insertRecordStmt = null;
        RRCUtil.close(reqmntHierLookupStmt, g_logger);
		reqmntHierLookupStmt = null;
        RRCUtil.close(reqmntRqmntLookupStmt, g_logger);
		reqmntRqmntLookupStmt = null;
        RRCUtil.close(reqmntReqCollIdLookupStmt, g_logger);
		reqmntReqCollIdLookupStmt = null;
        RRCUtil.close(reqCollTestplanIdLookupStmt, g_logger);
		reqCollTestplanIdLookupStmt = null;
        RRCUtil.close(reqmntTestcaseIdLookupStmt, g_logger);
		reqmntTestcaseIdLookupStmt = null;
        RRCUtil.close(reqmntTestscriptStepIdLookupStmt, g_logger);
		reqmntTestscriptStepIdLookupStmt = null;
        RRCUtil.close(insertReqmntRqstIdRecordStmt, g_logger);
		insertReqmntRqstIdRecordStmt = null;
        RRCUtil.close(insertReqmntHierRecordStmt, g_logger);
		insertReqmntHierRecordStmt = null;
        RRCUtil.close(insertReqmntReqmntRecordStmt, g_logger);
		insertReqmntReqmntRecordStmt = null;
        RRCUtil.close(insertReqcollReqRecordStmt, g_logger);
		insertReqcollReqRecordStmt = null;
        RRCUtil.close(insertReqmntTCRecordStmt, g_logger);
		insertReqmntTCRecordStmt = null;
        RRCUtil.close(insertReqmntTSSRecordStmt, g_logger);
		insertReqmntTSSRecordStmt = null;
        RRCUtil.close(insertReqcollTPRecordStmt, g_logger);
		insertReqcollTPRecordStmt = null;
    }
 
    /**
     * Carries one row's raw UUIDs and URLs in, plus the internal ids resolved by transformRecord.
     * Only the string fields take part in equality, so execute can deduplicate rows before any
     * lookup runs.
     */
    private class RRCRequirementsLookup {
        /**
         * Raw strings copied from the REST row; any of them may be null when the row lacks that
         * relation.
         */
        String uuid = null;
        String url = null;
        String format = null;
        String implementedBy = null;
        String validatedBy = null;
        String affectedBy = null;
        String trackedBy = null;
        String decomposition = null;
        String genericLink = null;
        String genericLinkURL = null;
        String linkTypeUUID = null;
        String linkTypeName = null;
        String ModuleArtifactUUID = null;
        String ModuleArtifactURL = null;
        String ModuleUUID = null;
        
        /**
         * Every id starts at -1, which transformRecord and loadRecordIntoDW treat as not found;
         * the many "> -1" checks rely on this default.
         */
        long requirementId = -1;
        long reqmntCollId = -1;
        long requestId = -1;
        long genericLinkId = -1; // looked up by genericLink UUID
        long testplanId = -1;
        long testcaseId = -1;
        long testscriptStepId = -1;
        long decompChildId = -1;
        long decompParentId = -1;
        boolean isParent = false; // must be defaulted to false
        boolean isChild = false; // must be defaulted to false
        long affectedById = -1;
        long trackedById = -1;
        long linkTypeId = -1;
        long ModuleArtifactID = -1;
        long ModuleID = -1;
 
        
        /**
         * Used in error and trace logs; it covers the raw strings and most resolved ids but leaves
         * out format and ModuleID.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("uuid="); sb.append(uuid);
            sb.append("; url="); sb.append(url);             
            sb.append("; implBy="); sb.append(implementedBy);
            sb.append("; validatedBy="); sb.append(validatedBy);
            sb.append("; affectedBy="); sb.append(affectedBy);
            sb.append("; trackedBy="); sb.append(trackedBy);
            sb.append("; decomposition="); sb.append(decomposition);
            sb.append("; genericLink="); sb.append(genericLink);
            sb.append("; genericLinkURL="); sb.append(genericLinkURL);
            sb.append("; linkTypeUUID="); sb.append(linkTypeUUID);
            sb.append("; linkTypeName="); sb.append(linkTypeName);
            sb.append("; ModuleArtifactUUID="); sb.append(ModuleArtifactUUID);
            sb.append("; ModuleArtifactURL="); sb.append(ModuleArtifactURL);
            sb.append("; ModuleUUID="); sb.append(ModuleUUID);
            sb.append("; lookupReqId="); sb.append(requirementId);
            sb.append("; lookupCollId="); sb.append(reqmntCollId);
            sb.append("; lookupRequest="); sb.append(requestId);
            sb.append("; lookupGenLinkId="); sb.append(genericLinkId);
            sb.append("; lookupTestPLnId="); sb.append(testplanId);
            sb.append("; lookupTestCaseId="); sb.append(testcaseId);
            sb.append("; lookupTestscriptStepId="); sb.append(testscriptStepId);
            sb.append("; lookupTrackedId="); sb.append(trackedById);
            sb.append("; lookupAffectedId="); sb.append(affectedById);
            sb.append("; isParent="); sb.append(isParent);
            sb.append("; isChild="); sb.append(isChild);
            sb.append("; lookupChildId="); sb.append(decompChildId);
            sb.append("; lookupParentId="); sb.append(decompParentId);
            sb.append("; lookupLnkTypeId="); sb.append(linkTypeId);
            sb.append("; ModuleArtifactID="); sb.append(ModuleArtifactID);                                            
            
            return sb.toString();
        }
 
        /**
         * Compares the fifteen string fields, treating two nulls as equal. The resolved ids and
         * the isParent and isChild flags are left out, so two rows that differ only in those flags
         * count as duplicates.
         */
        @Override
        public boolean equals(Object o) {    
			if (this == o) return true;
			if (!(o instanceof RRCRequirementsLookup)) return false;
			RRCRequirementsLookup other = (RRCRequirementsLookup) o;
			boolean equals = true;

			// Each field uses the same pattern: null equals only null, otherwise String.equals;
			// the results are combined with &= so that every field must match.
			if (uuid == null) {
				 equals &= other.uuid == null;
			 } else {
				 equals &= uuid.equals(other.uuid);
			}
			if (url == null) {
				 equals &= other.url == null;
			 } else {
				 equals &= url.equals(other.url);
			}
			if (format == null) {
				 equals &= other.format == null;
			 } else {
				 equals &= format.equals(other.format);
			}
			if (implementedBy == null) {
				 equals &= other.implementedBy == null;
			 } else {
				 equals &= implementedBy.equals(other.implementedBy);
			}
			if (validatedBy == null) {
				 equals &= other.validatedBy == null;
			 } else {
				 equals &= validatedBy.equals(other.validatedBy);
			}
			if (affectedBy == null) {
				 equals &= other.affectedBy == null;
			 } else {
				 equals &= affectedBy.equals(other.affectedBy);
			}
			if (trackedBy == null) {
				 equals &= other.trackedBy == null;
			 } else {
				 equals &= trackedBy.equals(other.trackedBy);
			}
			if (decomposition == null) {
				 equals &= other.decomposition == null;
			 } else {
				 equals &= decomposition.equals(other.decomposition);
			}
			if (genericLink == null) {
				 equals &= other.genericLink == null;
			 } else {
				 equals &= genericLink.equals(other.genericLink);
			}
			if (genericLinkURL == null) {
				 equals &= other.genericLinkURL == null;
			 } else {
				 equals &= genericLinkURL.equals(other.genericLinkURL);
			}
			if (linkTypeUUID == null) {
				 equals &= other.linkTypeUUID == null;
			 } else {
				 equals &= linkTypeUUID.equals(other.linkTypeUUID);
			}
			if (linkTypeName == null) {
				 equals &= other.linkTypeName == null;
			 } else {
				 equals &= linkTypeName.equals(other.linkTypeName);
			}
			if (ModuleArtifactUUID == null) {
				 equals &= other.ModuleArtifactUUID == null;
			 } else {
				 equals &= ModuleArtifactUUID.equals(other.ModuleArtifactUUID);
			}
			if (ModuleArtifactURL == null) {
				 equals &= other.ModuleArtifactURL == null;
			 } else {
				 equals &= ModuleArtifactURL.equals(other.ModuleArtifactURL);
			}
			if (ModuleUUID == null) {
				 equals &= other.ModuleUUID == null;
			 } else {
				 equals &= ModuleUUID.equals(other.ModuleUUID);
			}		
			return equals;
        }
        
        /**
         * Uses the same fifteen fields as equals, so equal lookups hash alike. Each non-null field
         * updates hash to hash + (hash*11 + fieldHash); with only uuid set, the result is 1 + (11
         * + uuid.hashCode()) = 12 + uuid.hashCode(). Null fields leave hash unchanged.
         */
        @Override
        public int hashCode() {
        	int hash = 1;
			 if (uuid != null)
				 hash = hash+(hash*11 + uuid.hashCode());
			 if (url != null)
				 hash = hash+(hash*11 + url.hashCode());
			 if (format != null)
				 hash = hash+(hash*11 + format.hashCode());
			 if (implementedBy != null)
				 hash = hash+(hash*11 + implementedBy.hashCode());
			 if (validatedBy != null)
				 hash = hash+(hash*11 + validatedBy.hashCode());
			 if (affectedBy != null)
				 hash = hash+(hash*11 + affectedBy.hashCode());
			 if (trackedBy != null)
				 hash = hash+(hash*11 + trackedBy.hashCode());
			 if (decomposition != null)
				 hash = hash+(hash*11 + decomposition.hashCode());
			 if (genericLink != null)
				 hash = hash+(hash*11 + genericLink.hashCode());
			 if (genericLinkURL != null)
				 hash = hash+(hash*11 + genericLinkURL.hashCode());
			 if (linkTypeUUID != null)
				 hash = hash+(hash*11 + linkTypeUUID.hashCode());
			 if (linkTypeName != null)
				 hash = hash+(hash*11 + linkTypeName.hashCode());
			 if (ModuleArtifactUUID != null)
				 hash = hash+(hash*11 + ModuleArtifactUUID.hashCode());
			 if (ModuleArtifactURL != null)
				 hash = hash+(hash*11 + ModuleArtifactURL.hashCode());
			 if (ModuleUUID != null)
				 hash = hash+(hash*11 + ModuleUUID.hashCode());
			 
			return hash;
        }
       
        /**
         * Restores every string to null, every id to -1 and both flags to false, which are the
         * same defaults as the field declarations.
         */
        public void reset() {
            uuid = null;
            url = null;
            format = null;
            implementedBy = null;
            validatedBy = null;
            affectedBy = null;
            trackedBy = null;
            decomposition = null;
            genericLink = null;
            genericLinkURL = null;
            linkTypeUUID = null;
            linkTypeName = null;
            ModuleArtifactUUID = null;
            ModuleArtifactURL = null;
            ModuleUUID = null;
            
            requirementId = -1;
            reqmntCollId = -1;
            requestId = -1;
            genericLinkId = -1;
            testplanId = -1;
            testcaseId = -1;
            testscriptStepId = -1;
            decompChildId = -1;
            decompParentId = -1;
            isParent = false;
            isChild = false;
            affectedById = -1;
            trackedById = -1;
            linkTypeId = -1;
            ModuleArtifactID = -1;
            ModuleID = -1;
        }
    }

	/**
	 * Reports false only after execute has rethrown a failure past a non-negative
	 * failureThreshold.
	 */
	@Override
	public boolean continueOnFailure() {
		return this.continueOnFailure;
	}

	@Override
	public boolean execute(Connection dwConnection, Connection rds, String odsSchemaName, String calmSchemaName, String dwSchemaName, String resourceGroupName, String resourceGroupId,
			String modifiedSince, org.apache.commons.logging.Log logger, String dbVendor, int failureThreshold) {
		return false;
	}

	/**
	 * Lists each map table whose baseline count and inserts since the last baseline pass
	 * shouldUpdateStats with a limit of 200. execute refreshes exactly these tables when
	 * needsStatisticsUpdate is true.
	 */
	@Override
	public FullTableName[] getTableNamesForStats() {
		// NB the counts captured in this job are for map tables only, not for actual requirements.
		List<FullTableName> tableNames = new ArrayList<FullTableName>();
		if (this.shouldUpdateStats(200, this.initialHierarchyMapCount, this.insertedHierarchyMapCount))
			tableNames.add(new FullTableName(this.odsSchemaName, "REQUIREMENT_HIERARCHY"));
		if (this.shouldUpdateStats(200, this.initialRqrmntMapCount, this.insertedRqrmntMapCount)) {
			tableNames.add(new FullTableName(this.odsSchemaName, "REQUIREMENT_REQUIREMENT_LOOKUP"));
		}
		if (this.shouldUpdateStats(200, this.initialTCMapCount, this.insertedTCMapCount)) {
				tableNames.add(new FullTableName(this.odsSchemaName, "REQUIREMENT_TESTCASE_LOOKUP"));
		}
			if (this.shouldUpdateStats(200, this.initialRequestsMapCount, this.insertedRequestsMapCount)) {
				tableNames.add(new FullTableName(this.odsSchemaName, "REQUIREMENT_REQUEST_LOOKUP"));
			}
    			if (this.shouldUpdateStats(200, this.initialCollMapCount, this.insertedCollMapCount)) {
    				tableNames.add(new FullTableName(this.odsSchemaName, "REQUICOL_REQUIREMENT_LOOKUP"));
    			}
    			if (this.shouldUpdateStats(200, this.initialTestPlanMapCount, this.insertedTestPlanMapCount)) {
    				tableNames.add(new FullTableName(this.odsSchemaName, "REQUICOL_TESTPLAN_LOOKUP"));
    			}
		return tableNames.toArray(new FullTableName[0]);
	}

	@Override
	public boolean needsStatisticsUpdate() {
		// Shortcut: when every table's baseline plus inserts is below 200, no table is checked
		// further. For example, baselines of 150 and 30 with nothing inserted return false without
		// calling shouldUpdateStats.
		if ((this.initialCollMapCount + this.insertedCollMapCount < 200) &&
			(this.initialHierarchyMapCount + this.insertedHierarchyMapCount < 200) &&
			(this.initialRequestsMapCount + this.insertedRequestsMapCount < 200) &&
			(this.initialRqrmntMapCount + this.insertedRqrmntMapCount < 200) &&
			(this.initialTCMapCount + this.insertedTCMapCount < 200) &&
			(this.initialTestPlanMapCount + this.insertedTestPlanMapCount < 200)) {
				return false;
		}
		// Each table is checked in turn, and the result is ORed in after the check, so every
		// qualifying table gets its own log line even after the first match.
		boolean needs = false;
		boolean result = false;

		needs = this.shouldUpdateStats(200, this.initialCollMapCount, this.insertedCollMapCount);
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialCollMapCount, insertedCollMapCount, "REQUICOL_REQUIREMENT_LOOKUP"));
		// Once true, result stays true; the final value is whether any of the six tables
		// qualified.
		result = result || needs;
		needs = this.shouldUpdateStats(200, this.initialHierarchyMapCount, this.insertedHierarchyMapCount);
		result = result || needs;
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialHierarchyMapCount, insertedHierarchyMapCount, "REQUIREMENT_HIERARCHY"));
		needs = this.shouldUpdateStats(200, this.initialRequestsMapCount, this.insertedRequestsMapCount);
		result = result || needs;
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialRequestsMapCount, insertedRequestsMapCount, "REQUIREMENT_REQUEST_LOOKUP"));
		needs = this.shouldUpdateStats(200, this.initialRqrmntMapCount, this.insertedRqrmntMapCount);
		result = result || needs;
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialRqrmntMapCount, insertedRqrmntMapCount, "REQUIREMENT_REQUIREMENT_LOOKUP"));
		needs = this.shouldUpdateStats(200, this.initialTCMapCount, this.insertedTCMapCount);
		result = result || needs;
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialTCMapCount,  insertedTCMapCount, "REQUIREMENT_TESTCASE_LOOKUP"));
		needs = this.shouldUpdateStats(200, this.initialTestPlanMapCount, this.insertedTestPlanMapCount);
		result = result || needs;
		if (needs) 
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", this.initialTestPlanMapCount, insertedTestPlanMapCount, "REQUICOL_TESTPLAN_LOOKUP"));
		return result;
		
	}

}
