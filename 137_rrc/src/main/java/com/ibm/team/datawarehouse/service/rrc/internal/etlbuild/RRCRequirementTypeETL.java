/*
 * Loads pages of requirement-type REST rows into the RQRMENT_TYPE table of the calm schema. The
 * constructor prepares every SQL statement once on the connection it is given and records the
 * table's current row count. Each execute call walks one page and skips null, deleted, filtered
 * and repeated rows; transformRecord resolves the project ID and any existing type ID, and
 * loadRecordIntoDW then inserts or updates. Counters kept across calls drive the logging, the
 * failure threshold and the statistics decision. cleanup closes the statements and leaves them
 * null, so the instance cannot run another page afterwards.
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

public class RRCRequirementTypeETL extends RRCJobETL implements IRRCODSETLBuild{

	public static final String REQUIREMENT_FORMAT_COLLECTION = "Collection";
	public static final String REQUIREMENT_FORMAT_MODULE = "Module";
	public static final String TABLE_NAME = "RQRMENT_TYPE";

	/**
	 * These counters grow across every execute call on the same instance and are only logged;
	 * resetInitialCounts leaves them alone.
	 */
	private long selectedRecordsCount = 0L;
	/**
	 * Inserts made since the table was last counted; it is reset together with initialTypesCount,
	 * so their sum tracks the table size for needsStatisticsUpdate.
	 */
	private long insertedTypesCount = 0L;
	private long insertedRecordsCount = 0L;
	private long updatedRecordsCount = 0L;
	private long ignoredRecordsCount = 0L;
	/**
	 * Cumulative over all pages and compared with failureThreshold in execute, so failures from
	 * earlier pages count toward the limit.
	 */
	private long failedRecordCount = 0L;
	/**
	 * Set to false only when the failure threshold is exceeded, and exposed through
	 * continueOnFailure().
	 */
	private boolean continueOnFailure = true;
	/**
	 * Row count read through countTypesStmt at construction and again after each statistics
	 * update.
	 */
	private int initialTypesCount = 0;

	private PreparedStatement countTypesStmt = null;

	// Statement booleans
	private boolean statementsPrepared = false;

	// Preparing the SQL statements for re-use
	private PreparedStatement projIdLookupStmt = null;
	/**
	 * All statements are bound to the connection passed to the constructor and are reused for
	 * every row until cleanup closes them.
	 */
	private PreparedStatement reqTypeIdLookupStmt = null;
	private PreparedStatement reqTypeIdMaxValStmt = null;
	private PreparedStatement insertRecordStmt = null;
	private PreparedStatement updateRecordStmt = null;

	private static final Log g_logger = LogFactory.getLog(RRCRequirementTypeETL.class);

	private String metricsOp = "RRC Requirement Type Job";

	/**
	 * The superclass constructor runs first because initPrepareStatements builds its SQL from the
	 * inherited schema names, and the statements must exist before resetInitialCounts runs
	 * countTypesStmt.
	 */
	public RRCRequirementTypeETL(Connection conn, IInternalDataWarehouseService dwHelperService, int failureThreshold, RRCETLMetrics metrics, boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo) throws SQLException, TeamRepositoryException{
		super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);
		if(!statementsPrepared){
			initPrepareStatements(conn);
			statementsPrepared = true;
		}
		this.resetInitialCounts();
	}

	
	/**
	 * Sets the baseline for needsStatisticsUpdate: the current table size, with no inserts counted
	 * yet.
	 */
	private void resetInitialCounts() throws SQLException{
		getTracer().record(getSource("resetInitialCounts()"), "CALL");
		this.initialTypesCount = getRowsCount(countTypesStmt);
		this.insertedTypesCount = 0L;
	}

	@Override
	public boolean execute(Connection dwConnection, List<RESTResourceRow> page, String modifiedSince) {
		String traceSource = getSource("execute(?,...)");
		getTracer().record(traceSource, "CALL");

		this.metrics.start(this.metricsOp, 3);
		g_logger.info("***********Start to execute the Java ETL of " + this.getClass().getName() + "********************");

		if (page == null) {
			getTracer().record(traceSource, "Page is null");
			g_logger.debug("Null page; no more pages?");
			return true;
		}
		try
		{
			// One holder is reused for every row; the three fields below are overwritten each
			// time, and transformRecord sets projectId and reqTypeId again for each row.
			RequirementType reqType = new RequirementType();
			/**
			 * To avoid inserting or updating the same requirement type entry twice into the dw, the type IDs of the rows 
			 * that have already been processed in the current page are kept in this set.
			 */
			Set<String> processed = new HashSet<String>(page.size());

			getTracer().record(traceSource, "Processing page results", page.size());
			for (RESTResourceRow row : page)
			{
				if (row == null){
					continue;
				}
				getTracer().record(traceSource, "Processing [row]", row);
				// Accounting for deleted records
				if (row.IsDeleted){
					// If the type to be dumped into the warehouse is marked as deleted, it is ignored
					g_logger.trace(row.URL + " deleted. Ignoring...");
					continue;
				}

				// Filtering rows
				if (filterRowsON() && !row.IsDeleted){
					// These checks apply only when filtering is on; with filtering off, a row
					// missing these values still reaches transformRecord.
					if(RRCUtil.isNullOrEmpty(row.ProjectAreaUUID)){
						RRCETLFilter.warning(this.getClass(), "No project area detected for the artifact. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}else if(RRCUtil.isNullOrEmpty(row.TypeItemId)){
						RRCETLFilter.warning(this.getClass(), "No type identifier detected. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}else if(RRCUtil.isNullOrEmpty(row.TypeName)){
						RRCETLFilter.warning(this.getClass(), "No type name detected. Filtering row:");
						RRCETLFilter.warning(this.getClass(), row.toString());
						continue;
					}
				}

				// HashSet.add returns false for an ID already seen, so only the first row with a
				// given type ID in this page is loaded; repeats across pages are handled later by
				// the ID lookup, which turns them into updates.
				if(!processed.add(row.TypeItemId)){
					// If this type ID has already been processed, skip
					continue;
				}

				reqType.typeItemId = row.TypeItemId;
				reqType.typeName = row.TypeName;
				reqType.projectAreaUUID = row.ProjectAreaUUID;
				// Counts every row that reaches transformRecord, including those it later ignores
				// for an unknown project.
				selectedRecordsCount++;
				try{
					getTracer().record(traceSource, "Transforming [row]", row);
					transformRecord(dwConnection, reqType);
				}
				catch(Exception e){
					failedRecordCount++;
					g_logger.error(String.format("Could not transform requirement type %s for %s", row.TypeName, row.Name));
					g_logger.info("\t"+row.toString());
					// A threshold of -1 disables the limit. With a threshold of 2, the third
					// failure throws, the rest of the page is skipped and execute returns false.
					if (failureThreshold > -1 && failedRecordCount > failureThreshold)
					{
						g_logger.warn(String.format("Failure threshold %s exceeded", failureThreshold));
						continueOnFailure = false;
						throw e;
					}
				}
			}
			// The statistics check runs once per page, after all rows are written, and only
			// updates the single table named by getTableNamesForStats.
			if(this.needsStatisticsUpdate()){
				getTracer().record(traceSource, "Updating statistics");
				// Measuring the duration of the statistics update as a separate phase
				metrics.start("Updating RRC tables statistics", 1);
				FullTableName tableName = getTableNamesForStats()[0];
				getTracer().record(traceSource, "Updating statistics", tableName);
				g_logger.info("Updating statistics for "+tableName.getTableName());
				try{
					dwHelperService.updateStatistics(dwConnection, tableName.getSchema(), tableName.getTableName());
				}
				catch(TeamRepositoryException e){
					g_logger.warn(e.getMessage());
					getTracer().dump();
				}
				// The table is recounted after the update, so the next decision measures only
				// inserts made after this update.
				this.resetInitialCounts();
				// Closing duration of the statistics update
				metrics.stop("Updating RRC tables statistics");
			}

			g_logger.info("Total Records Selected = " + selectedRecordsCount);
			g_logger.info("Total Records Inserted into DataWarehouse = " + insertedRecordsCount);
			g_logger.info("Total Records Updated in DataWarehouse = " + updatedRecordsCount);
			g_logger.info("Total Records Ignored in DataWarehouse = " + ignoredRecordsCount);
			g_logger.info("***********End to execute the Java ETL of " + this.getClass().getName() + "********************");
			return true;
		}
		catch (Exception e)
		{
			g_logger.error(e);
			getTracer().dump();
			return false;
		}
		finally {
			this.metrics.stop(metricsOp);
		}
	}

	/**
	 * The project lookup targets the ODS schema, and the five RQRMENT_TYPE statements target the
	 * calm schema.
	 */
	private void initPrepareStatements(Connection dwConn) throws SQLException{
		getTracer().record(getSource("initPrepareStatements(?)"), "CALL");
		projIdLookupStmt = dwConn.prepareStatement(RRCLookups.lookupTableIDByEIDSQL(odsSchemaName, "PROJECT_ID", "PROJECT"));
		StringBuilder reqTypeIdLookupSQL = new StringBuilder("SELECT REQUIREMENT_TYPE_ID FROM ");
		reqTypeIdLookupSQL.append(calmSchemaName);
		reqTypeIdLookupSQL.append(".RQRMENT_TYPE WHERE IDENTIFIER = ?");
		reqTypeIdLookupStmt = dwConn.prepareStatement(reqTypeIdLookupSQL.toString());
		StringBuilder reqTypeIdMaxValSQL = new StringBuilder("SELECT MAX(REQUIREMENT_TYPE_ID) FROM ");
		reqTypeIdMaxValSQL.append(calmSchemaName);
		reqTypeIdMaxValSQL.append(".RQRMENT_TYPE ");
		reqTypeIdMaxValStmt = dwConn.prepareStatement(reqTypeIdMaxValSQL.toString());
		StringBuilder insertSQL = new StringBuilder("INSERT INTO ");
		insertSQL.append(calmSchemaName);
		insertSQL.append(".RQRMENT_TYPE (IDENTIFIER, NAME, PROJECT_ID, ISSOFTDELETED, REQUIREMENT_TYPE_ID)");
		insertSQL.append(" VALUES (?,?,?,?,?)");
		insertRecordStmt = dwConn.prepareStatement(insertSQL.toString());
		StringBuilder updateSQL = new StringBuilder("UPDATE ");
		updateSQL.append(calmSchemaName);
		updateSQL.append(".RQRMENT_TYPE SET IDENTIFIER = ?, NAME = ?, PROJECT_ID = ?, ISSOFTDELETED = ? ");
		updateSQL.append(" WHERE REQUIREMENT_TYPE_ID = ? ");
		updateRecordStmt = dwConn.prepareStatement(updateSQL.toString());
		StringBuilder typesCountSQL = new StringBuilder("SELECT COUNT(*) FROM ");
		typesCountSQL.append(calmSchemaName);
		typesCountSQL.append(".RQRMENT_TYPE ");
		countTypesStmt = dwConn.prepareStatement(typesCountSQL.toString());
	}

	/**
	 * A project ID of -1 ends the row as ignored, with nothing written; otherwise the existing
	 * REQUIREMENT_TYPE_ID, or -1 if none exists, is stored on the holder for loadRecordIntoDW.
	 */
	private void transformRecord(Connection con, Object record) throws SQLException{
		getTracer().record(getSource("transformRecord(?, record)"), "CALL", record);
		ResultSet reqTypeIdLookupRS = null;
		RequirementType reqType = (RequirementType)record;

		try
		{
			// look up PROJECT_ID		
			reqType.projectId = RRCLookups.lookupByID(con, reqType.projectAreaUUID, projIdLookupStmt);
			if(reqType.projectId == -1L){
				ignoredRecordsCount++;
				return;
			}			
			// check if requirement type ID already exists in RQRMENT_TYPE table
			reqTypeIdLookupStmt.setString(1, reqType.typeItemId);
			reqTypeIdLookupRS = reqTypeIdLookupStmt.executeQuery();
			// -1 stands for a type not yet in the table, which is the value loadRecordIntoDW
			// checks to choose an insert.
			long reqTypeId = -1;
			if (reqTypeIdLookupRS.next())
			{
				reqTypeId = reqTypeIdLookupRS.getLong(1);
			}
			reqType.reqTypeId = reqTypeId;			
			// loading the transformed record into the DW
			loadRecordIntoDW(con, reqType);
		}
		finally{
			RRCUtil.close(reqTypeIdLookupRS, g_logger);
		}
	}

	/**
	 * New IDs are MAX(REQUIREMENT_TYPE_ID)+1. For example, a max of 41 gives 42; on an empty table
	 * MAX is SQL NULL, getLong returns 0, and the first ID is 1.
	 */
	private void loadRecordIntoDW(Connection con, Object record) throws SQLException{
		getTracer().record(getSource("loadRecordIntoDW(?, record)"), "CALL", record);
		ResultSet reqTypeIdMaxValRS = null;
		RequirementType reqType = (RequirementType)record;
		long reqTypeId = reqType.reqTypeId;

		try
		{
			// if there is no existing entry corresponding to the type id contained in a given record, create a new entry
			if(reqTypeId == -1){	
				reqTypeIdMaxValRS = reqTypeIdMaxValStmt.executeQuery();
				if (reqTypeIdMaxValRS.next())
				{
					reqTypeId = reqTypeIdMaxValRS.getLong(1);
				}			

				reqType.reqTypeId = (reqTypeId + 1);				
				insertRecord(con, reqType);
			}
			else{
				updateRecord(con, reqType);
			}
		}
		finally{
			RRCUtil.close(reqTypeIdMaxValRS, g_logger);
		}
	}

	/**
	 * ISSOFTDELETED is always written as 0. Both insert counters rise together, but only
	 * insertedTypesCount is reset after a statistics update.
	 */
	private void insertRecord(Connection dw, RequirementType reqType) throws SQLException{		
		try{
			insertRecordStmt.setString(1, reqType.typeItemId);
			insertRecordStmt.setString(2, reqType.typeName);
			insertRecordStmt.setLong(3, reqType.projectId);
			insertRecordStmt.setInt(4, 0);
			insertRecordStmt.setLong(5, reqType.reqTypeId);
			insertRecordStmt.execute();
			insertedTypesCount++;
			insertedRecordsCount++;
		}
		catch(SQLException e){	
			g_logger.error(e);
			g_logger.error("\tFailed to insert req type: " + reqType.toString());
			throw e;
		}
	}

	/**
	 * Keyed by REQUIREMENT_TYPE_ID, it rewrites the identifier, name and project and sets
	 * ISSOFTDELETED back to 0.
	 */
	private void updateRecord(Connection dw, RequirementType reqType) throws SQLException{		
		try{
			updateRecordStmt.setString(1, reqType.typeItemId);
			updateRecordStmt.setString(2, reqType.typeName);
			updateRecordStmt.setLong(3, reqType.projectId);
			updateRecordStmt.setInt(4, 0);
			updateRecordStmt.setLong(5, reqType.reqTypeId);
			updateRecordStmt.execute();	
			updatedRecordsCount++;
		} 
		catch(SQLException e){	
			g_logger.error(e);
			g_logger.error("\tFailed to update req type: " + reqType.toString());
			throw e;
		}
	}

	/**
	 * Closing the SQL statements
	 */
	@Override
	public void cleanup() {
		g_logger.debug("Closing SQL statements...");

		RRCUtil.close(countTypesStmt, g_logger);
		countTypesStmt = null;
		RRCUtil.close(projIdLookupStmt, g_logger);
		projIdLookupStmt = null;
		RRCUtil.close(reqTypeIdLookupStmt, g_logger);
		reqTypeIdLookupStmt = null;
		RRCUtil.close(reqTypeIdMaxValStmt, g_logger);
		reqTypeIdMaxValStmt = null;
		RRCUtil.close(insertRecordStmt, g_logger);
		insertRecordStmt = null;
		RRCUtil.close(updateRecordStmt, g_logger);
		updateRecordStmt = null;
	}

	// Inner class to represent the state to be propagated from one ETL phase to the below, in order to populate the DW table row
	private class RequirementType{

		public RequirementType(){

		}  

		String typeName = null;
		String typeItemId = null;
		String projectAreaUUID = null;
		/**
		 * Both IDs start at -1, the same sentinel that transformRecord and loadRecordIntoDW test
		 * for.
		 */
		long projectId = -1L;		
		long reqTypeId = -1L;

		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("typeName=");
			sb.append(typeName);
			sb.append("; typeItemId=");
			sb.append(typeItemId);
			sb.append("; prjAreaUUID=");
			sb.append(projectAreaUUID);
			sb.append("; lookupPrjId=");
			sb.append(projectId);
			sb.append("; lookupReqTypeId=");
			sb.append(reqTypeId);
			return sb.toString();
		}
	}

	@Override
	public boolean continueOnFailure() {
		return this.continueOnFailure;
	}

	@Override
	public boolean execute(Connection dwConnection, Connection rds,
			String odsSchemaName, String calmSchemaName, String dwSchemaName, String resourceGroupName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor, int failureThreshold) {
		return false;
	}

	@Override
	public boolean needsStatisticsUpdate() {
		// If not enough records from TABLE_NAME exist in the DW, statistics will not be updated yet
		if(initialTypesCount+insertedTypesCount < 200L){
			return false;
		}
		boolean needs = shouldUpdateStats(200, initialTypesCount, insertedTypesCount);
		if(needs){
			g_logger.info(String.format("%d existing, %d inserted; will update statistics for %s", initialTypesCount, insertedTypesCount, TABLE_NAME));
		}
		return needs;
	}


	@Override
	public FullTableName[] getTableNamesForStats() {
		FullTableName[] tNames = new FullTableName[1];
		tNames[0] = new FullTableName(calmSchemaName, TABLE_NAME);
		return tNames;
	}


}
