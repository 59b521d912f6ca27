/*
 * Copies every row of the ODS ASSETREGISTRY table into the warehouse D_ASSETREGISTRY dimension as
 * an upsert. execute streams the source rows and copies each into one reused AssetRegistry holder.
 * It passes the holder to loadRecordIntoDW, which looks the id up with a prepared query and then
 * calls updateRecord or insertRecord. The prepared statements, row counters and timers are
 * instance fields shared by these methods, so prepareStatements must run after dwSchemaName is set
 * and before the first row is loaded.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/*
 * created from ods AssetRegistry table
 */
public class AssetRegistryDimension implements IStarETLBuild {

	/**
	 * Prepared once per run by prepareStatements and reused for every row; only their bound
	 * parameters change between rows.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	/**
	 * Counts and millisecond totals are only ever added to, never cleared, so a second execute on
	 * the same instance reports sums over both runs.
	 */
	private long selected;
	private long updated;
	private long inserted;

	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			       String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		// log the start of the ETL build
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
	
		// set dw schema name
		this.dwSchemaName = dwSchemaName;
		// One holder serves all rows; each field is reassigned from the current row before the
		// holder is loaded.
		AssetRegistry record = new AssetRegistry();
   
		try {
			s = dataWarehouseConnection.createStatement();

			String query = new StringBuilder("SELECT ASSETREGISTRY_ID, NAME, ISSOFTDELETED ")
			.append("FROM ").append(odsSchemaName).append(".ASSETREGISTRY").toString();

			// query  ods for all recs 
			long startFetch = System.currentTimeMillis();
			// Only the time to open the cursor is counted here; the time for each next() call is
			// added inside the loop.
			r = s.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetch);

			// Runs after the source query and reads the dwSchemaName field set above to build the
			// three D_ASSETREGISTRY statements.
			prepareStatements(dataWarehouseConnection);
			// The loop ends when next() returns false. An SQLException from fetching or from
			// loadRecordIntoDW leaves the loop, skips the remaining rows and marks the run failed.
			for(boolean notDone = true;;) {
				startFetch = System.currentTimeMillis();
				notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if( ! notDone) break;
        			record.resetAll();
				record.assetRegistryId = r.getInt("ASSETREGISTRY_ID");
				record.name = r.getString("NAME");
				record.isSoftdeleted = r.getInt("ISSOFTDELETED");
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, record);
			}
		}
		catch (SQLException e) {
			// Process any errors
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally{

			try {
				// Runs whether the load finished or failed; an error here is logged but does not
				// change the returned result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_ASSETREGISTRY");
			} catch (TeamRepositoryException e1) {
				// Process any errors
				logger.error(e1.getMessage(), e1);		
			}
     	
			// close the JDBC resources
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements();

			} catch (SQLException e) {
				// A failure while closing makes the run report failure, but the exception is not
				// logged.
				succeeded = false;
			}finally{

				// Log statistical information for the build
				EtlLoggingUtil.logEtlRecords(logger,inserted,selected,updated);
				// Measured from before the source query, so the total includes the statistics
				// update and cleanup.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);

				// Log the completion message
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}	

		return succeeded;
	}

	private void prepareStatements(Connection conn)throws SQLException {

		StringBuilder recExistsSb = new StringBuilder("SELECT ASSETREGISTRY_ID ")
		.append(" FROM ").append(dwSchemaName).append(".D_ASSETREGISTRY ")
		.append("WHERE ASSETREGISTRY_ID = ? ");

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)
		.append(".D_ASSETREGISTRY (") .append("ASSETREGISTRY_ID, NAME, ISSOFTDELETED ")
		.append(") VALUES (?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName)
		.append(".D_ASSETREGISTRY ").append("SET NAME = ?, ISSOFTDELETED =? ")
		.append("WHERE ASSETREGISTRY_ID=? ");

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());

	}
  
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}


	/**
	 * Chooses between update and insert by whether the lookup returns any row for the id. For
	 * example, id 42 already in D_ASSETREGISTRY goes to updateRecord, while an unseen id goes to
	 * insertRecord.
	 */
	private void loadRecordIntoDW(Connection conn, AssetRegistry record) throws SQLException {
		PreparedStatement s = this.recExistsStmt;
		boolean exists = false;
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try{
			s.setInt(1,  record.assetRegistryId);
			r = s.executeQuery();
			if(r.next()) {
				exists = true;
			}

			if (exists) {             
				// Lookup time is recorded before the write, so timeLookingUp excludes the insert
				// or update cost, which those methods time themselves.
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				updateRecord(conn, record);
			} else {        
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				insertRecord(conn, record);
			}
        	} finally {
			// The lookup result set is closed for every row, including when the write throws.
			if (r != null) {
				r.close();
			}
		}
	}
   
	private void insertRecord(Connection dw, AssetRegistry record) throws SQLException{
		PreparedStatement s = this.insertRecordStmt;
		// Parameter order follows the INSERT column list: 1 id, 2 name, 3 soft-delete flag.
		s.setInt(1, record.assetRegistryId);
		s.setString(2, record.name);
		s.setInt(3, record.isSoftdeleted);
		// Only execute() is timed, not the parameter binding; the counter rises only if execute
		// did not throw.
		long insertStart = System.currentTimeMillis();
		s.execute();
		this.inserted++; 
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	private void updateRecord(Connection dw,AssetRegistry record) throws SQLException{
		PreparedStatement s = this.updateRecordStmt;
		s.setString(1, record.name);
		s.setInt(2, record.isSoftdeleted);
		// The id binds last because it fills the WHERE placeholder after the two SET values.
		s.setInt(3, record.assetRegistryId);
		long updateStart = System.currentTimeMillis();
		s.execute();
		this.updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
  
	// nested class to hold a row of records
	private class AssetRegistry {
		/**
		 * These defaults never reach the database, since each field is set from the row before
		 * loading.
		 */
		public int assetRegistryId = -1;
		public String name;
		public int isSoftdeleted = 0;

		public void resetAll() {
			this.assetRegistryId = -1;
			this.name = null;
		}
	}
  
}
