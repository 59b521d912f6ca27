/*
 * Loads pages of requirement attribute-definition rows into the RQRMENT_ATTRDEF table and its
 * type-to-attribute map table RQRMENT_TYPE_ATTRDEF in the calm schema. The constructor prepares
 * all statements once on the given connection and takes a snapshot of the definition count. Each
 * execute call skips unusable rows and copies each remaining row into a reused holder.
 * transformRecord then resolves the stored type ID and any existing attribute ID, and
 * loadRecordIntoDW either inserts with a MAX+1 ID or updates. Counters build up across execute
 * calls on one instance, and cleanup must be the last call because it nulls every statement.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads requirement attribute definitions and their type associations into the Data Warehouse.
 */
public class RRCCustomAttributeDefETL extends RRCJobETL implements IRRCODSETLBuild {
	
	/**
	 * Used for the row-count query and as the first entry returned by getTableNamesForStats.
	 */
	public static final String TABLE_NAME = "RQRMENT_ATTRDEF";
	public static final String MAP_TABLE_NAME = "RQRMENT_TYPE_ATTRDEF";
	
	/**
	 * Counts rows that got past the null, deleted and filter checks; it is never reset, so the
	 * logged totals cover all pages this instance has processed.
	 */
	private long selectedRecordsCount = 0;
    
	/**
	 * Counts new definition rows since the last count snapshot; resetInitialCounts zeroes it, and
	 * needsStatisticsUpdate reads it.
	 */
	private long insertedDefsCount = 0;
	private long insertedRecordsCount = 0;
	private long ignoredRecordsCount = 0;
	private long updatedRecordsCount = 0;
	/**
	 * Never reset, so the failure threshold applies to the total across all pages, not per page.
	 */
	private long failedRecordCount = 0;
	
	/**
	 * Set to false once the failure threshold is exceeded; callers read it through
	 * continueOnFailure().
	 */
	private boolean continueOnFailure = true;
	/**
	 * Row count of RQRMENT_ATTRDEF at the last snapshot, taken in the constructor and again after
	 * each statistics update.
	 */
	private int initialDefsCount = 0;
    private PreparedStatement countDefsStmt = null;

    private boolean statementsPrepared = false;
    
    private PreparedStatement custAttrIdLookupStmt = null;
    private PreparedStatement reqTypeIdLookupStmt = null;
    private PreparedStatement custAttrIdMaxValStmt = null;
    private PreparedStatement insertRecordStmt = null;
    private PreparedStatement selectMapRecordStmt = null;
    private PreparedStatement insertMapRecordStmt = null;
    private PreparedStatement updateRecordStmt = null;
    
    /**
     * Same key is passed to metrics.start and metrics.stop, so the two calls stay paired.
     */
    private String metricsOp = "RRC Attribute Definition Job";


	/**
     * Prepares the SQL statements and records the initial definition count.
     * @throws TeamRepositoryException 
     * @throws SQLException 
     */
    public RRCCustomAttributeDefETL(Connection dwConn, IInternalDataWarehouseService dwHelperService,
    		int failureThreshold, RRCETLMetrics metrics, boolean filterRows,
			ETLTracer etlTracer, RRCUtil.VersionInfo vInfo) throws SQLException, TeamRepositoryException {
    	super(dwHelperService, failureThreshold, metrics, filterRows, etlTracer, vInfo);
    	
    	if (!statementsPrepared) {
    		initPrepareStatements(dwConn);
    		statementsPrepared = true;
    	}
    	// Must follow statement preparation because it runs countDefsStmt.
    	resetInitialCounts();
	}
    
    /**
     * Takes a new baseline, so that needsStatisticsUpdate measures only growth since the last
     * snapshot.
     */
    private void resetInitialCounts() throws SQLException {
    	getTracer().record(getSource("resetInitialCounts()"), "CALL");
    	initialDefsCount = getRowsCount(countDefsStmt);
    	insertedDefsCount = 0;
    }
    
    private static final Log g_logger = LogFactory.getLog(RRCCustomAttributeDefETL.class);

	/**
	 * Returns true for a null page (end of paging) or a finished page, and false when any
	 * exception escapes. An exceeded failure threshold rethrows, lands in the outer catch, and so
	 * also yields false with continueOnFailure cleared.
	 */
	public boolean execute(Connection dwConnection, List<RESTResourceRow> page, String modifiedSince) {
		
		String traceSource = getSource("execute(?,...)");
		getTracer().record(traceSource, "CALL");
		
		metrics.start(metricsOp, 3);
		
		try {
			g_logger.info(new StringBuilder("***********Start to execute the Java ETL of ").append(this.getClass().getName()).append("********************").toString());
			
			// If there are no more results, we should exit out
            if (page == null) {
            	getTracer().record(traceSource, "Page is null");
            	g_logger.debug("Null page; no more pages?");
                return true;
            }

            // One holder is reused for every row. The string fields are overwritten per row, and
            // the looked-up IDs and enum flag are set in transformRecord.
            CustomAttribute custAttr = new CustomAttribute();
            
            getTracer().record(traceSource, "Processing page results", page.size());
            for (RESTResourceRow row : page) {
            	if (row == null) {
            		continue;
            	}
            	
            	if (row.IsDeleted) {
            		g_logger.trace(row.URL+ " deleted. Ignoring...");
            		continue;
            	}
            	
            	// Simple sanity check if filtering is enabled
                if (filterRowsON() && !row.IsDeleted) {
                	// Checks run in this order, and the first missing field decides the warning
                	// that is logged before the row is skipped.
                	if (RRCUtil.isNullOrEmpty(row.TypeItemId)) {
                		RRCETLFilter.warning(this.getClass(), "No type identifier detected. Filtering row:");
                		RRCETLFilter.warning(this.getClass(), row.toString());
                		continue;
                	} else if (RRCUtil.isNullOrEmpty(row.Datatype)) {
                		RRCETLFilter.warning(this.getClass(), "No datatype detected. Filtering row:");
                		RRCETLFilter.warning(this.getClass(), row.toString());
                		continue;
                	} else if (RRCUtil.isNullOrEmpty(row.ItemId)) {
                		RRCETLFilter.warning(this.getClass(), "No attribute identifier detected. Filtering row:");
                		RRCETLFilter.warning(this.getClass(), row.toString());
                		continue;
                	} else if (RRCUtil.isNullOrEmpty(row.AttrName)) {
                		RRCETLFilter.warning(this.getClass(), "No attribute name detected. Filtering row:");
                		RRCETLFilter.warning(this.getClass(), row.toString());
                		continue;
                	}
                }

                getTracer().record(traceSource, "Processing [row]", row);

				custAttr.reqTypeItemId = row.TypeItemId;
				custAttr.itemId = row.ItemId;
				custAttr.name = row.AttrName;
				custAttr.datatype = row.Datatype;
				custAttr.isEnum = row.IsEnumeration;
				
				// Counted before the transform, so failed and ignored rows are included in the
				// selected total.
				selectedRecordsCount++;
				
				try {
					getTracer().record(traceSource, "Transforming [row]", row);
					transformRecord(dwConnection, custAttr);
				} catch (SQLException e) {
					failedRecordCount++;
					g_logger.error(String.format("Could not transform attr def %s for %s", row.AttrName, row.Name));
					g_logger.error("\t"+row.toString());
					// A threshold of -1 disables the stop. With threshold 2, the third failure (3
					// > 2) rethrows and leaves the rest of the page unprocessed.
					if (failureThreshold > -1 && failedRecordCount > failureThreshold) {
						g_logger.warn(String.format("Failure threshold %s exceeded", failureThreshold));
						continueOnFailure = false;
						throw e;
					}
				}
			}
			
            // Checked once per page, after all rows have been written.
            if (needsStatisticsUpdate()) {
            	getTracer().record(traceSource, "Updating statistics");
            	metrics.start("Updating RRC tables statistics", 1);
            	// Only the definition table is refreshed here, although getTableNamesForStats also
            	// returns the map table.
            	FullTableName tableName = getTableNamesForStats()[0];
            	getTracer().record(traceSource, "Updating statistics", tableName);
            	g_logger.info(new StringBuilder("Updating statistics for ").append(tableName.getTableName()).toString());
            	try {
            		dwHelperService.updateStatistics(dwConnection, tableName.getSchema(), tableName.getTableName());
            	} catch (TeamRepositoryException e) {
            		g_logger.warn(e.getMessage());
            		getTracer().dump();
            	}
            	// Re-baselines the count so that the next decision measures only later inserts; an
            	// SQLException here goes to the outer catch.
            	resetInitialCounts();
            	metrics.stop("Updating RRC tables statistics"); 
            }
			
			g_logger.info(new StringBuilder("Total Records Selected = ").append(selectedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records Inserted into DataWarehouse = ").append(insertedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records Updated in DataWarehouse = ").append(updatedRecordsCount).toString());
			g_logger.info(new StringBuilder("Total Records Ignored in DataWarehouse = ").append(ignoredRecordsCount).toString());

			g_logger.info(new StringBuilder("***********End to execute the Java ETL of ").append(this.getClass().getName()).append("********************").toString());
		} catch (Exception e) {
			g_logger.error(e);
			getTracer().dump();
			return false;
		} finally {
			metrics.stop(metricsOp);
		}
		
		return true;
	}
	
	
	/**
	 * Builds eight statements against calmSchemaName and keeps them open for the life of the
	 * instance; cleanup closes them.
	 */
	private void initPrepareStatements(Connection dwConn) throws SQLException {
		
		getTracer().record(getSource("initPrepareStatements(?)"), "CALL");

		// Get ID of requirement type by its identifier
		StringBuilder reqTypeIdLookupSQL = new StringBuilder("SELECT REQUIREMENT_TYPE_ID FROM ");		
		reqTypeIdLookupSQL.append(calmSchemaName);
		reqTypeIdLookupSQL.append(".RQRMENT_TYPE WHERE IDENTIFIER = ? ");
		// Soft-deleted types are excluded, so a type that exists only as soft-deleted is treated
		// as not found.
		reqTypeIdLookupSQL.append(" AND ISSOFTDELETED = 0");
		reqTypeIdLookupStmt = dwConn.prepareStatement(reqTypeIdLookupSQL.toString());

		// Get ID of requirement attr by its identifier
		StringBuilder reqAttrIdLookupSQL = new StringBuilder("SELECT REQUIREMENT_ATTRDEF_ID FROM ");		
		reqAttrIdLookupSQL.append(calmSchemaName);
		reqAttrIdLookupSQL.append(".RQRMENT_ATTRDEF WHERE IDENTIFIER = ? ");
		// Soft-deleted definitions are also excluded, so such an identifier is inserted again
		// under a new ID instead of being revived.
		reqAttrIdLookupSQL.append(" AND ISSOFTDELETED = 0");
		custAttrIdLookupStmt = dwConn.prepareStatement(reqAttrIdLookupSQL.toString());

		// Get max ID from attr def table
		StringBuilder custAttrIdMaxValSQL = new StringBuilder("SELECT MAX(REQUIREMENT_ATTRDEF_ID) FROM ");		
		custAttrIdMaxValSQL.append(calmSchemaName);
		custAttrIdMaxValSQL.append(".RQRMENT_ATTRDEF ");
		// MAX yields one row with SQL NULL on an empty table; JDBC getLong returns 0 for NULL, so
		// the first new ID becomes 1.
		custAttrIdMaxValStmt = dwConn.prepareStatement(custAttrIdMaxValSQL.toString());

		// Create new custom attribute definition in the datamart
		StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
		insertSQL.append(calmSchemaName);
		insertSQL.append(".RQRMENT_ATTRDEF (REQUIREMENT_TYPE_ID, IDENTIFIER, NAME, ");
		insertSQL.append(" DATATYPE, IS_ENUMERATION, ISSOFTDELETED, REQUIREMENT_ATTRDEF_ID)");
		// The ID is bound last, matching the update statement, so both bind parameters in the same
		// order.
		insertSQL.append(" VALUES (?,?,?,?,?,?,?)");
		insertRecordStmt = dwConn.prepareStatement(insertSQL.toString());

		// Check to see if the connection exists in the type-attr map table
		StringBuilder selectMapSQL = new StringBuilder("SELECT REQUIREMENT_TYPE_ID FROM ");
		selectMapSQL.append(calmSchemaName);
		selectMapSQL.append(".RQRMENT_TYPE_ATTRDEF ");
		selectMapSQL.append(" WHERE REQUIREMENT_TYPE_ID = ? AND REQUIREMENT_ATTRDEF_ID = ? ");
		// Existence test on the (type, attribute) pair; only whether a row comes back matters.
		selectMapRecordStmt = dwConn.prepareStatement(selectMapSQL.toString());

		// Insert new connection into the type-attr map table		
		StringBuilder insSQL = new StringBuilder("INSERT INTO ");
		insSQL.append(calmSchemaName);
		insSQL.append(".RQRMENT_TYPE_ATTRDEF (REQUIREMENT_TYPE_ID, REQUIREMENT_ATTRDEF_ID)");
		insSQL.append(" VALUES (?,?)");		
		insertMapRecordStmt = dwConn.prepareStatement(insSQL.toString());
		
		// Update custom attribute record
		StringBuilder updateSQL = new StringBuilder("UPDATE ");
		updateSQL.append(calmSchemaName);
		updateSQL.append(".RQRMENT_ATTRDEF SET REQUIREMENT_TYPE_ID = ?, IDENTIFIER = ?, ");
		updateSQL.append(" NAME = ?, DATATYPE = ?, IS_ENUMERATION = ?, ISSOFTDELETED = ? ");
		updateSQL.append(" WHERE REQUIREMENT_ATTRDEF_ID = ? ");
		updateRecordStmt = dwConn.prepareStatement(updateSQL.toString());
		
		StringBuilder countDefs = new StringBuilder("SELECT COUNT(*) FROM ");
		countDefs.append(calmSchemaName);
		countDefs.append(".");
		countDefs.append(RRCCustomAttributeDefETL.TABLE_NAME);
		countDefsStmt = dwConn.prepareStatement(countDefs.toString());
	}


	/**
	 * Takes Object but requires a CustomAttribute. SQLExceptions propagate to execute, which
	 * counts them against the threshold.
	 */
	private void transformRecord(Connection con, Object record) throws SQLException {
		
		getTracer().record(getSource("transformRecord(?, record)"), "CALL", record);
		
		ResultSet reqTypeIdLookupRS = null;
		ResultSet custAttrIdLookupRS = null;

		CustomAttribute custAttr = (CustomAttribute)record;

		try {
			// Set enumeration flag
			if ("true".equalsIgnoreCase(custAttr.isEnum)) {
				custAttr.isEnumInt = 1;				
			} else {
				custAttr.isEnumInt = 0;
			}
			
			// Get ID of req type
			reqTypeIdLookupStmt.setString(1, custAttr.reqTypeItemId);
			reqTypeIdLookupRS = reqTypeIdLookupStmt.executeQuery();
			long reqTypeId = -1;
			// Only the first matching row is read.
			if (reqTypeIdLookupRS.next()) {
				reqTypeId = reqTypeIdLookupRS.getLong(1);
				
				// A stored type ID of -1 means the record is ignored
				if (reqTypeId == -1) {
					ignoredRecordsCount++;
					return;
				}
			} else {
				// No type found; the record is still loaded with a type ID of -1
				g_logger.warn("No req type found for id "+custAttr.reqTypeItemId);
			}
			// When no type was found, this is still -1 and the definition and map rows are written
			// with type ID -1.
			custAttr.reqTypeId = reqTypeId;

			// Get ID of custom attr for given custom attr item id
			custAttrIdLookupStmt.setString(1, custAttr.itemId);
			custAttrIdLookupRS = custAttrIdLookupStmt.executeQuery();
			long custAttrId = -1;
			// Absence leaves -1, which tells loadRecordIntoDW to insert instead of update.
			if (custAttrIdLookupRS.next()) {
				custAttrId = custAttrIdLookupRS.getLong(1);
			}
			custAttr.custAttrId = custAttrId;
			
			// Load custom attr def and attr map
			loadRecordIntoDW(con, custAttr);
		} finally {
			// Result sets are closed even on failure, because the statements that produced them
			// are reused for the next row.
			RRCUtil.close(reqTypeIdLookupRS, g_logger);
			RRCUtil.close(custAttrIdLookupRS, g_logger);
		}
	}

	/**
	 * Picks insert or update from custAttrId, which is -1 only when the identifier lookup found
	 * nothing.
	 */
	private void loadRecordIntoDW(Connection con, Object record) throws SQLException {

		getTracer().record(getSource("loadRecordIntoDW(?, record)"), "CALL", record);
		
		ResultSet custAttrIdMaxValRS = null;

		CustomAttribute custAttr = (CustomAttribute)record;
		long custAttrId = custAttr.custAttrId;
		try {
			// If record is new, create it in DW
			if (custAttrId == -1) {
				// For example, a current maximum of 41 gives the new definition ID 42.
				custAttrIdMaxValRS = custAttrIdMaxValStmt.executeQuery();
				if (custAttrIdMaxValRS.next()) {
					custAttrId = custAttrIdMaxValRS.getLong(1);
				}
				custAttr.custAttrId = custAttrId+1;
				insertRecord(con, custAttr);
			} else {
				updateRecord(con, custAttr);
			}
		} finally {
			RRCUtil.close(custAttrIdMaxValRS, g_logger);
		}
	}

	/**
	 * Writes the definition row and then always a map row for the same (type, ID) pair.
	 */
	private void insertRecord(Connection dw, CustomAttribute custAttr) throws SQLException {
		getTracer().record(getSource("insertRecord(?, ?)"), "CALL");
		
		try {
			// Create new attribute definition row
			insertRecordStmt.setLong(1, custAttr.reqTypeId);
			insertRecordStmt.setString(2, custAttr.itemId);
			insertRecordStmt.setString(3, custAttr.name);
			insertRecordStmt.setString(4, custAttr.datatype);
			insertRecordStmt.setInt(5, custAttr.isEnumInt);
			// New definitions are always stored as not soft-deleted.
			insertRecordStmt.setInt(6, 0);
			insertRecordStmt.setLong(7, custAttr.custAttrId);
			insertRecordStmt.execute();

			// Counted after the definition insert alone, because statistics decisions depend on
			// definition rows only.
			insertedDefsCount++;
			
			// Create new type-attr association row
			insertMapRecordStmt.setLong(1, custAttr.reqTypeId);
			insertMapRecordStmt.setLong(2, custAttr.custAttrId);
			insertMapRecordStmt.execute();

			// Counted only after both inserts succeed.
			insertedRecordsCount++;
		} catch (SQLException e) {
			g_logger.error(e);
			g_logger.error("\tFailed to insert attribute def: "+custAttr.toString());
			// Rethrown after logging, so execute can count the failure.
			throw e;
		}
		
		return;
	}
	
	/**
	 * Overwrites every column of the existing row, including resetting ISSOFTDELETED to 0, then
	 * makes sure the pair exists in the map table.
	 */
	private void updateRecord(Connection dw, CustomAttribute custAttr) throws SQLException {
		getTracer().record(getSource("updateRecord(?, ?)"), "CALL");
		
		ResultSet rs = null;

		try {
			// Update existing attribute definition row
			updateRecordStmt.setLong(1, custAttr.reqTypeId);
			updateRecordStmt.setString(2, custAttr.itemId);
			updateRecordStmt.setString(3, custAttr.name);
			updateRecordStmt.setString(4, custAttr.datatype);
			updateRecordStmt.setInt(5, custAttr.isEnumInt);
			updateRecordStmt.setInt(6, 0);
			updateRecordStmt.setLong(7, custAttr.custAttrId);
			updateRecordStmt.execute();
			

			// Check to see if the association exists
			selectMapRecordStmt.setLong(1, custAttr.reqTypeId);
			selectMapRecordStmt.setLong(2, custAttr.custAttrId);
			rs = selectMapRecordStmt.executeQuery();
			
			// Insert type-attr association row, if it doesn't exist
			if (!rs.next()) {
				insertMapRecordStmt.setLong(1, custAttr.reqTypeId);
				insertMapRecordStmt.setLong(2, custAttr.custAttrId);
				insertMapRecordStmt.execute();
			}
			
			// Counted once per row, whether or not a map row was added.
			updatedRecordsCount++;
		} catch (SQLException e) {
			g_logger.error(e);
			g_logger.error("\tFailed to update attribute def: "+custAttr.toString());
			throw e;
		} finally {
			RRCUtil.close(rs, g_logger);
		}

		return;
	}

	
	/**
	 * Closes and nulls each prepared statement; any execute call afterwards fails inside the try
	 * and returns false.
	 */
	public void cleanup() {
		g_logger.debug("Closing SQL statements...");
		RRCUtil.close(countDefsStmt, g_logger);
		countDefsStmt = null;
		RRCUtil.close(custAttrIdLookupStmt, g_logger);
		custAttrIdLookupStmt = null;
		RRCUtil.close(reqTypeIdLookupStmt, g_logger);
		reqTypeIdLookupStmt = null;
		RRCUtil.close(custAttrIdMaxValStmt, g_logger);
		custAttrIdMaxValStmt = null;
		RRCUtil.close(insertRecordStmt, g_logger);
		insertRecordStmt = null;
		RRCUtil.close(selectMapRecordStmt, g_logger);
		selectMapRecordStmt = null;
		RRCUtil.close(insertMapRecordStmt, g_logger);
		insertMapRecordStmt = null;
		RRCUtil.close(updateRecordStmt, g_logger);
		updateRecordStmt = null;
	}	

	/**
	 * Per-row holder; the -1 defaults of the two IDs mean "not found", and toString is what the
	 * error logs print.
	 */
	private class CustomAttribute {
		String name = null;
		String itemId = null;
		String reqTypeItemId = null;
		String datatype = null;
		String isEnum = null;
		int isEnumInt = 0;
		long reqTypeId = -1;
		long custAttrId = -1;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("name=");
			sb.append(this.name);
			sb.append("; itemId=");
			sb.append(this.itemId);
			sb.append("; reqTypeItemId=");
			sb.append(this.reqTypeItemId);
			sb.append("; datatype=");
			sb.append(this.datatype);
			sb.append("; isEnum=");
			sb.append(this.isEnum);
			sb.append("; lookupReqTypeId=");
			sb.append(this.reqTypeId);
			sb.append("; lookupCustAttrId=");
			sb.append(this.custAttrId);			
			return sb.toString();
		}
	}

	public boolean continueOnFailure() {
		return continueOnFailure;
	}

	public boolean execute(Connection dwConnection, Connection rds,
			String odsSchemaName, String calmSchemaName,
			String dataMartSchemaName, String calmServerURI,
			String contributorID, String modifiedSince, Log logger,
			String databaseType, int failureThreshold) {
		return false;
	}

	public boolean needsStatisticsUpdate() {
		// Below 200 definitions in total, no update happens: for example, 150 existing plus 30
		// inserted is 180, so shouldUpdateStats is not called.
		if ((initialDefsCount + insertedDefsCount) < 200) {
			return false;
		}
		// At 200 or more, the decision is left to the inherited shouldUpdateStats with the same
		// 200 threshold.
		boolean needs = shouldUpdateStats(200, initialDefsCount, insertedDefsCount);
		if (needs) {
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", initialDefsCount, insertedDefsCount, TABLE_NAME));
		}
		return needs;
	}

	public FullTableName[] getTableNamesForStats() {
		// Order matters: execute uses index 0, the definition table; index 1 is the map table.
		FullTableName[] tNames = new FullTableName[2];
		
		tNames[0] = new FullTableName(calmSchemaName, TABLE_NAME);
		tNames[1] = new FullTableName(calmSchemaName, MAP_TABLE_NAME);
		
		return tNames;
	}

}
