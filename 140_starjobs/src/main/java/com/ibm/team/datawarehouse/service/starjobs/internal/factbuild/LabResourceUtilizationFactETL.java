/*
 * Builds lab resource utilization fact rows from the ODS lab resource and reservation tables. A
 * two-level grouped query counts reservations and machines per project, OS type, resource group
 * and reservation day, reading only reservations after the warehouse truncation date. Each result
 * row is copied into one reused holder. Its OS type and date are then turned into dimension ids,
 * and if the date id resolves, a new id is generated and the same values are inserted into both
 * the history and the current-snapshot fact tables. Statistics refresh, statement closing and
 * count and timing logs run in finally blocks. prepareStatements must run before the row loop,
 * because transformRecord and insertRecord use the statement fields it sets.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class LabResourceUtilizationFactETL implements IStarETLBuild{
	
	/**
	 * Set by prepareStatements and closed by closeStatements after the row loop.
	 */
	private PreparedStatement lookupOsTypeStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement  lookupTestCaseStateStmt;
	
	private String dwSchemaName;
	private String dbVendor;	
	Log logger;
	/**
	 * Counters shared by execute and the helper methods; the code only ever increments them.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long failed;
	
	/**
	 * Elapsed milliseconds. timeLookingUp sums the truncation date read, the OS type and date id
	 * lookups, and id generation.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Returns false if the main body throws SQLException or TeamRepositoryException, or if closing
	 * a statement fails; a failed statistics refresh does not change the result.
	 */
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		this.logger = logger;
		boolean succeeded = true;
		PreparedStatement queryStmt = null;
		ResultSet resultSet = null;

		this.dwSchemaName = dwSchemaName;
	    this.dbVendor = dbVendor;		
		
		// One holder serves every row; resetAll and the getters below overwrite it at the start of
		// each iteration.
		LabResourceUtlization oLabResource = new LabResourceUtlization();
		try {			
			// prepare the query
			StringBuffer queryBuffer = new StringBuffer(" SELECT PROJECT_ID,OS_TYPE,RESOURCE_GROUP_ID,RESERVE_DATE,COUNT (RESERVATION_ID) AS TOTAL_RESERVED_MACHINES, TOTAL_MACHINES FROM ( ")
			.append(" SELECT	LR.LAB_RESOURCE_ID, LR.PROJECT_ID,")
			.append(" COUNT(LR.LAB_RESOURCE_ID) AS TOTAL_MACHINES,")
			.append(" LR.OS_TYPE,")
			.append(" LR.RESOURCE_GROUP_ID,");
			// Only SQL Server casts to DATETIME; every other case, including default, appends the
			// same DATE cast.
			switch (DBVendor.getDBEnum(dbVendor)) {
			case DB2:
				queryBuffer.append(" CAST(R.RESERVE_FROM AS DATE) AS RESERVE_DATE, ");
				break;
			case ORACLE:
				queryBuffer.append(" CAST(R.RESERVE_FROM AS DATE) AS RESERVE_DATE, ");
				break;
			case SQLSERVER:
				queryBuffer.append(" CAST(R.RESERVE_FROM AS DATETIME) AS RESERVE_DATE, ");
				break;
			case DERBY:
				queryBuffer.append(" CAST(R.RESERVE_FROM AS DATE) AS RESERVE_DATE, ");
				break;
			default:
				queryBuffer.append(" CAST(R.RESERVE_FROM AS DATE) AS RESERVE_DATE, ");
				break;
			}
			// The inner query yields one row per resource and reservation pair, and the outer
			// query counts reservations per group. For example, two reservations on one resource
			// on the same day, each with TOTAL_MACHINES 1, give one outer row with
			// TOTAL_RESERVED_MACHINES 2 and TOTAL_MACHINES 1. Because the WHERE clause tests
			// R.RESERVE_FROM, resources with no reservation are excluded despite the LEFT JOIN.
			queryBuffer.append(" R.RESERVATION_ID")
			.append(" FROM  ").append(odsSchemaName).append(".LAB_RESOURCE  LR")
			.append(" LEFT JOIN ").append(odsSchemaName).append(".RESERVATION R ON R.LAB_RESOURCE_ID=LR.LAB_RESOURCE_ID")
			.append(" WHERE R.RESERVE_FROM is not null AND R.RESERVE_FROM > ? ")
			.append(" GROUP BY LR.PROJECT_ID,LR.OS_TYPE,LR.RESOURCE_GROUP_ID,R.RESERVE_FROM,R.RESERVATION_ID,LR.LAB_RESOURCE_ID) ")
			.append(" TEMP GROUP BY PROJECT_ID,OS_TYPE,RESOURCE_GROUP_ID,RESERVE_DATE, TOTAL_MACHINES");
			queryStmt = dataWarehouseConnection.prepareStatement(queryBuffer.toString());
			
			long lookupStart = System.currentTimeMillis();
			Timestamp truncationDate = DataWarehouseFunctions.getTruncationDate(dataWarehouseConnection, dwService.getConfigSchema());
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			// The truncation date is the query's single parameter; only reservations strictly
			// later than it are read.
			queryStmt.setObject(1, truncationDate);
			
			long startFetch = System.currentTimeMillis();
			resultSet = queryStmt.executeQuery();
			fetchTime += System.currentTimeMillis() - startFetch;
		
			// Prepared after the query has run but before the loop, which needs the insert and
			// lookup statements.
			prepareStatements(dataWarehouseConnection);
			
			// One holder is passed to every generateId call in this run.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			
			while (true) {
				startFetch = System.currentTimeMillis();
				// Only the time spent in next() goes into fetchTime; transformation and insert
				// time are counted elsewhere.
				boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone){
				 break;
				}			
				
				// resetAll does not clear os_type, reserveDate or TOTAL_RESERVED_MACHINES, but the
				// lines below overwrite them. ownerId is left at -1 and is not read from the
				// query.
				oLabResource.resetAll();
				
				oLabResource.projectId = resultSet.getInt("PROJECT_ID");
				oLabResource.os_type = resultSet.getString("OS_TYPE");
				oLabResource.resourceGroupId = resultSet.getInt("RESOURCE_GROUP_ID");
				oLabResource.reserveDate = resultSet.getTimestamp("RESERVE_DATE");
				oLabResource.sumField_TOTAL_MACHINES = resultSet.getInt("TOTAL_MACHINES");
				oLabResource.sumField_TOTAL_RESERVED_MACHINES = resultSet.getInt("TOTAL_RESERVED_MACHINES");	
				
				// Counts every row read, including rows later skipped for a failed date lookup.
				selected++;
				
				transformRecord(dataWarehouseConnection, oLabResource, idHolder);
				
			}
		} catch (TeamRepositoryException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				 // Runs whether or not the load succeeded, so both fact tables get refreshed
				 // statistics.
				 dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_LAB_RESUTILIZATION_METRICS");
				 dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_LAB_RESUTILIZATION_METRICS");
				
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
				// We should be able to continue with this error.
			}			
			
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (queryStmt != null) {
					queryStmt.close();
				}
				closeStatements();
			} catch (SQLException e) {
				// The return inside this catch still runs the inner finally, so the counts and the
				// finish log are written with succeeded false.
				succeeded = false;
				return false;
			} finally {
				
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);	
				// Log how many records failed to be added to the warehouse 
				EtlLoggingUtil.logEtlRecordsFailed(logger, failed);
	
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes( logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
	
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	/**
	 * Prepare statements for etl
	 * @param conn
	 * @throws SQLException
	 */
	private void prepareStatements(Connection conn) throws SQLException{
	/**
	 * All prepared statements used by this ETLBuild.	
	 */
		StringBuilder insertSQL = new StringBuilder(
			"TOTAL_MACHINES, TOTAL_RESERVED_MACHINES, OS_TYPE_ID, RESOURCE_GROUP_ID,  ")
			.append(" RESERVATION_DATE_ID ,REC_DATETIME, LAB_RESUTIL_ID, ")
			.append("OWNER_ID, PROJECT_ID ")
			.append(") VALUES (?, ?, ?, ?,?, ? , ? ,? , ?)");
			
		// Both INSERT statements share one column list, so insertRecord can bind the same
		// parameter positions to either statement.
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".").append("F_LAB_RESUTILIZATION_METRICS (").append(insertSQL); //$NON-NLS-1$ //$NON-NLS-2$					
		StringBuilder insDWCurSnapSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".").append("F_C_LAB_RESUTILIZATION_METRICS (").append(insertSQL); //$NON-NLS-1$ //$NON-NLS-2$			
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());
		
		// Lookup
		lookupOsTypeStmt =  conn.prepareStatement(ETLLookups.lookupOsTypeSQL(dwSchemaName));		
	}
	
	/**
	 * Closes Prepared Statements.
	 * @throws SQLException
	 */
	private void closeStatements() throws SQLException{
		// Close all prepared statements.		
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupTestCaseStateStmt);
		ETLUtil.closeStatement(lookupOsTypeStmt);
	}
	
	/**
	 * Get the dimension ids; records whose date lookup fails are logged at debug level and counted as failed.
	 * @param dw
	 * @param labResource
	 * @throws SQLException
	 */
	private void transformRecord (Connection dw, LabResourceUtlization labResource, ETLUtil.IdHolder idHolder) throws SQLException {
		
		long lookupStart = System.currentTimeMillis();
		// The returned id is stored as is; only the date id below decides whether the record is
		// skipped.
		labResource.calField_OS_TYPE_ID = ETLLookups.lookupOsType(dw, labResource.os_type, lookupOsTypeStmt);		
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		lookupStart = System.currentTimeMillis();		
		labResource.calField_RESERVATION_DATE_ID = ETLUtil.getETLDateId(labResource.reserveDate,dwSchemaName,dw,dbVendor);		
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		// A date id of -1 means no date dimension row was found. The record is counted as failed
		// and returned before an id is generated or anything is inserted.
		if (labResource.calField_RESERVATION_DATE_ID == -1){
			logger.debug("Date Look up failed for ==> "+labResource.reserveDate);
			failed++;
			return;				
		}
		
		loadRecordIntoDW(dw, labResource, idHolder);
	}	

	
	/**
	 * Load the lab resource utilization record into the Data Warehouse.
	 * @param dw
	 * @param labResource
	 * @throws SQLException
	 */
	private void loadRecordIntoDW (Connection dw, LabResourceUtlization labResource, ETLUtil.IdHolder idHolder) throws SQLException{
		
		// Get the LAB_RESUTIL_ID
		int labResUtilId = -1 ;
		long lookupStart = System.currentTimeMillis();
		// The id is generated once before both inserts, so the history row and the snapshot row
		// carry the same LAB_RESUTIL_ID.
		labResUtilId = ETLUtil.generateId(dw, "LAB_RESUTIL_ID", "F_LAB_RESUTILIZATION_METRICS", dwSchemaName, 0 ,idHolder);
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		labResource.labResUtilId = labResUtilId;
			
		// Insert the record
		insertRecord(dw, insertRecordStmt, labResource);
		// Only reached after the history insert succeeds; an SQLException there propagates to
		// execute and ends the loop.
		insertRecord(dw, insertRecordCSStmt, labResource);
	}
	
	/**
	 * Sets the query parameters on the given prepared statement and executes it.
	 * @param dw
	 * @param stmt
	 * @param labResource
	 * @throws SQLException
	 */
	private void insertRecord(Connection dw, PreparedStatement stmt, LabResourceUtlization labResource) throws SQLException {
		
		// Parameter order follows the insert column list.
		stmt.setInt(1, labResource.sumField_TOTAL_MACHINES); 
		stmt.setInt(2, labResource.sumField_TOTAL_RESERVED_MACHINES);		
		stmt.setInt(3, labResource.calField_OS_TYPE_ID );		
		stmt.setInt(4, labResource.resourceGroupId  );
		stmt.setInt(5, labResource.calField_RESERVATION_DATE_ID);		
		// ETLUtil.getCurrentTime is called for each insert, so the two rows for one record get
		// separate REC_DATETIME values.
		stmt.setTimestamp(6, ETLUtil.getCurrentTime());		
		stmt.setInt(7, labResource.labResUtilId );		
		stmt.setInt(8, labResource.ownerId );						
		stmt.setInt(9, labResource.projectId);		
		
		
		long insertStart = System.currentTimeMillis();
		stmt.execute();
		// Counts statements, not source rows: one successfully loaded row adds 2, one per fact
		// table.
		inserted ++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}	

	/**
	 * Mutable holder for one query row plus the ids derived from it; its public fields are read
	 * and written directly by the enclosing methods.
	 */
	private class LabResourceUtlization{
		
		public int projectId =-1;
		/**
		 * Starts at 0 but resetAll sets -1; loadRecordIntoDW assigns the generated id before any
		 * insert reads it.
		 */
		public int labResUtilId = 0;
		public String os_type = "";
		public int resourceGroupId = 0 ; 
		public Timestamp reserveDate = null; 
		/**
		 * Nothing here assigns ownerId except its initializer and resetAll, so every insert binds
		 * -1 as OWNER_ID.
		 */
		public int ownerId =-1;
			
		public int sumField_TOTAL_RESERVED_MACHINES = 0;
		public int sumField_TOTAL_MACHINES = 0;
		
		//Calculated
		public int calField_OS_TYPE_ID = -1;
		public int calField_RESERVATION_DATE_ID = -1;
		
		/**
		 * Puts the ids back to -1 before each row, so a failed date lookup cannot reuse the
		 * previous row's date id.
		 */
		public void resetAll(){
			this.projectId = -1;			
			this.calField_OS_TYPE_ID =-1;
			this.calField_RESERVATION_DATE_ID = -1;	
			this.resourceGroupId = -1;			
			this.sumField_TOTAL_MACHINES = 0;
			this.labResUtilId = -1;
			this.ownerId = -1;
		}
	}

}
