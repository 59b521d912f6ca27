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

/**
 * Copies every row of D_REQUEST_PRIORITY into D_PRIORITY, keyed by PRIORITY_ID. An existing id is
 * overwritten with the source name and soft-delete flag. Ids missing from the source stay as they
 * are.
 */
public class PriorityDimension implements IStarETLBuild {
	/** **************************************
	 * Build of priorities into the priority dimension.
	 * Only inserts/updates records.
	 * Does not delete them.
	 *
	 * D_REQUEST_PRIORITY table that is
	 * processed.
		 *************************************** */	

	//Prepared SQL Statements for ETL processing
	public PreparedStatement priorityDimensionSelectStmt;
	public PreparedStatement priorityDimensionInsertStmt;
	public PreparedStatement priorityDimensionUpdateStmt;

	//Execute stmt and Status vars and indicators
	private long selected; //Count of records select from old table
	/**
	 * The counters and timers are never reset, so an instance reused for a second run reports the
	 * sums of both runs.
	 */
	private long updated;  //Count of records updated in new dimension table
	private long inserted; //Count of records inserted in to new dimension table
	
	private long timeUpdating; //Time spent in updating new dimension table
	private long timeInserting;//Time spent in inserting records into new dimension table
	private long timeLookingUp; //Time spent in looking up records in new dimension table
	
	private long fetchTime; //Total Fetch time
	private long totalTime; //Total Time

	//Select source priority rows
	public static final String PRIORITY_DIMENSIONS_SELECT_STMT =
		"SELECT PRIORITY_ID, NAME, ISSOFTDELETED " +
		" FROM " + ETLUtil.dwSchemaNameStub + ".D_REQUEST_PRIORITY";

	//Insert Priority Dimension row
	public static final String PRIORITY_DIMENSION_INSERT_STMT =
		"INSERT INTO " + ETLUtil.dwSchemaNameStub + ".D_PRIORITY " +
		"(PRIORITY_ID, NAME , ISSOFTDELETED ) " +
		"VALUES (? ," +
		"?" +
		" , " +
		"? )";

	//Update Priority Dimension row
	public static final String PRIORITY_DIMENSION_UPDATE_STMT =
		"UPDATE " + ETLUtil.dwSchemaNameStub + ".D_PRIORITY SET NAME = ? , " +
		"ISSOFTDELETED  = ? " +
		"WHERE PRIORITY_ID = ?";

	//Select Priority Dimension row
	public static final String PRIORITY_DIMENSION_SELECT_STMT =
		"SELECT PRIORITY_ID FROM  " + ETLUtil.dwSchemaNameStub + ".D_PRIORITY " +
		"WHERE PRIORITY_ID = ?";

	/*

	///////////////////////////////////////////////////////////////////////////
	// ETL Methods
	///////////////////////////////////////////////////////////////////////////

	*/


	public boolean execute(Connection dataWarehouseConnection,  String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		// Start the total timer
		long startTime = System.currentTimeMillis();

		// A null connection returns false before the try block, so neither the statistics update
		// nor the finish log runs.
		if (dataWarehouseConnection == null)
		{
			return false;
		}

		//set the status flag to true
		boolean succeeded = true;

		Statement s = null;
		ResultSet r = null;

		try
		{
			//Prepare the SQL statements
			//
			this.prepareSqlStatements(dataWarehouseConnection,ODSSchemaName, DWSchemaName, CALMSchemaName); //Prepare SQL statements for execution

			s = dataWarehouseConnection.createStatement(); //create SQL statement

			String query=// Priorities SQL Query
				ETLUtil.formatSQL(PRIORITY_DIMENSIONS_SELECT_STMT,ODSSchemaName, DWSchemaName, CALMSchemaName, null);

			//Execute the Query
			long startFetch;
			startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += System.currentTimeMillis() - startFetch;

			// Step through each Priority record and add to the
			// Priority Dimension.
			//
			while (true) {
				startFetch = System.currentTimeMillis();
				// Each next call is timed on its own, so fetch time leaves out the per-row lookup
				// and write.
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) break;

				selected++;

				long priorityId = r.getLong(1);
				String name = r.getString(2);
				int isSoftDeleted = r.getInt(3);

				//Load the priority into the dimension
				this.loadRecord(priorityId,name,isSoftDeleted);
			}
		}

		catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
			succeeded = false;
		}

		finally
		{
			try {
				// Runs after a failure too. An error here is only logged and does not change the
				// result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_REQUEST_PRIORITY");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try
			{
				if (r!=null) r.close();
				if (s!=null) s.close();
				this.closePrepareSqlStatements();
			}
			catch (SQLException e)
			{
				// The inner finally still logs the counts and a failed finish before this return
				// takes effect.
				succeeded = false;
				return false;
			}
			finally
			{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// End the total timer
				totalTime = System.currentTimeMillis() - startTime;
				// Log the performance times
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException
	{
		// formatSQL fills the schema stub in each statement. The three statements are reused for
		// every row until closed.
		priorityDimensionSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PRIORITY_DIMENSION_SELECT_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
		priorityDimensionInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PRIORITY_DIMENSION_INSERT_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
		priorityDimensionUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(PRIORITY_DIMENSION_UPDATE_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
	}

	//Close prepared statements
	//
	public void closePrepareSqlStatements() throws SQLException
	{
		if (priorityDimensionSelectStmt != null){priorityDimensionSelectStmt.close();}
		if (priorityDimensionInsertStmt != null){priorityDimensionInsertStmt.close();}
		if (priorityDimensionUpdateStmt != null){priorityDimensionUpdateStmt.close();}
	}

	/*

	///////////////////////////////////////////////////////////////////////////
	// Insert/Update Dimension Methods
	///////////////////////////////////////////////////////////////////////////

	*/

	public void loadRecord(long priorityId, String name, int isSoftDeleted) throws SQLException
	{
		ResultSet p = null;
		boolean exists = false;

 		long lookupStart = System.currentTimeMillis();
		// Does the priority dimension record exist?
		//
		try {
			priorityDimensionSelectStmt.setLong(1, priorityId); //populate the query parameters
 	
			p = priorityDimensionSelectStmt.executeQuery(); //execute the Query
 		
			// Only the existence of a row with this PRIORITY_ID is read. Its current values are
			// not compared, so every match is written again.
			if (p.next()) {
				exists = true; //Set return flag to true if record found
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
	
			//If no record then insert else update
			//
			if (!exists) {
				// An SQLException from the insert or update reaches execute, which stops the loop
				// and reports failure. The result set is still closed first.
				this.insertRecord(priorityId,name,isSoftDeleted);
			} else {
				this.updateRecord(priorityId,name,isSoftDeleted);
			}
		}finally{
			if(p !=null){
				p.close();
			}
		}

	}
	

	private void insertRecord(long priorityId, String name, int isSoftDeleted) throws SQLException
	{
		priorityDimensionInsertStmt.setLong(1, priorityId);
		priorityDimensionInsertStmt.setString(2, name);
		priorityDimensionInsertStmt.setInt(3, isSoftDeleted);
		long insertStart = System.currentTimeMillis();
		priorityDimensionInsertStmt.execute();

		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;

	}

	private void updateRecord(long priorityId, String name, int isSoftDeleted) throws SQLException
	{

		    // Parameter order follows the SQL, with the two SET values first and the WHERE key
		    // last.
		    priorityDimensionUpdateStmt.setString(1, name);
			priorityDimensionUpdateStmt.setInt(2, isSoftDeleted);
			priorityDimensionUpdateStmt.setLong(3, priorityId);
			long updateStart = System.currentTimeMillis();
			priorityDimensionUpdateStmt.execute();

			updated++;
			timeUpdating += System.currentTimeMillis() - updateStart;

	}
}
