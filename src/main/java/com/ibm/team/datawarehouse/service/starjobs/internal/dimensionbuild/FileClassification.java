/*
 * Copies FILE_STREAM_CLASSIFICATION rows from the ODS schema into D_FILE_STREAM_CLASSIFICATION in
 * the warehouse schema, matching on FILE_STREAM_CLASS_ID: an id already present gets its NAME
 * updated, a new id is inserted. execute prepares the lookup, insert and update statements into
 * fields, then streams the source rows and passes each id and name to processRecord, which picks
 * updateRecord or insertRecord. Statistics refresh, closing and the summary logs all happen in
 * execute's finally block, on success and failure alike.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Builds the file stream classification dimension based on the ODS FILE_STREAM_CLASSIFICATION table
 */
public class FileClassification {
    
    /**
     * selected counts source rows; each one adds to updated or inserted only after its write
     * returns without throwing.
     */
    private long selected, updated, inserted;
    /**
     * Millisecond totals summed per phase across all rows of a run.
     */
    private long timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String DWSchemaName, Log logger, IInternalDataWarehouseService dwService )
    {
    	EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
    	long startTime = System.currentTimeMillis();
    	boolean succeeded = true;
    	
    	// A null connection returns false at once, before any statement is prepared or any
    	// finished message is logged.
    	if (dataWarehouseConnection == null)
    	{		
    		succeeded = false;  // build failed, so mark it.
    		return false;
    	}

    	Statement s = null;
    	ResultSet r = null;            
	    try 
	    {
	    	// Prepared before the source query, and the null checks in the finally block skip any
	    	// that were never assigned.
	    	processStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("SELECT FILE_STREAM_CLASS_ID FROM %s.D_FILE_STREAM_CLASSIFICATION WHERE FILE_STREAM_CLASS_ID = ?",
	    			            DWSchemaName));

	    	insertStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("INSERT INTO %s.D_FILE_STREAM_CLASSIFICATION (", 
	    			            DWSchemaName) + "FILE_STREAM_CLASS_ID, " +
	    	                                                    "NAME " +
	    	                                                    ") VALUES (?, ?)");

	    	updateStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("UPDATE %s.D_FILE_STREAM_CLASSIFICATION ", DWSchemaName) + 
	    			                                    "SET NAME = ? " +
	    			                                    "WHERE FILE_STREAM_CLASS_ID = ?");
	    		    	
	    	s = dataWarehouseConnection.createStatement();   		            
			long startFetch = System.currentTimeMillis();                                                         	
			// Only the first two columns are read below, by position, so their order in this
			// SELECT matters.
			r = s.executeQuery(String.format("SELECT" + "\tFILE_STREAM_CLASS_ID, NAME, REC_DATETIME FROM %s.FILE_STREAM_CLASSIFICATION", ODSSchemaName));
			fetchTime += System.currentTimeMillis() - startFetch;
			while (true)
			{
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				// fetchTime covers running the query plus every r.next() call.
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				selected++;
			
				// Read by position: column 1 is the id, column 2 the name.
				int fileStreamClassId = r.getInt(1);
				String name = r.getString(2);		
				processRecord(fileStreamClassId, name);
			}
			// The finally block still runs after this return, and a close failure there replaces
			// this true with false.
			return true;
	    } catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
			succeeded = false;  // build failed, so mark it.
			return false;
		} finally {
			
			try {
				// Refreshed even when the load failed part-way; an error here is only logged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_FILE_STREAM_CLASSIFICATION"); 
			} catch (TeamRepositoryException e) {
				logger.error(String.format("Java ETL (Dimension): update Statistics error: \"%s\"", this.getClass().getName()), e);
			}	
			
			try {
				if (r != null) r.close();
				if (s != null) s.close();
				if (processStatement != null) processStatement.close();
				if (maxIdStatement != null) maxIdStatement.close();
				if (updateStatement != null) updateStatement.close();
				if (insertStatement != null) insertStatement.close();
			} catch (SQLException e) {
				// A close failure returns false and skips the summary logging below.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);						
		}						  	                 	 	             
    }
    
	/**
	 * Upserts one row: the existence query only checks whether the id comes back, e.g. id 7
	 * present goes to updateRecord, absent goes to insertRecord; lookup time stops before the
	 * write.
	 */
	private void processRecord(int fileStreamClassId, String name)
		throws SQLException
	{
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		
		try
		{			
			processStatement.setInt(1, fileStreamClassId);				
			r = processStatement.executeQuery();

			if (r.next())
			{
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				updateRecord(fileStreamClassId, name);				
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				insertRecord(fileStreamClassId, name);				
			}
		} finally {
			// Closes the lookup cursor even when the insert or update throws.
			if (r != null)
				r.close();		
		}		
	}

	/**
	 * Parameters follow the INSERT column order, id then name.
	 */
	private void insertRecord(int fileStreamClassId, String name)
		throws SQLException
	{
		insertStatement.setInt(1, fileStreamClassId);
		insertStatement.setString(2, name);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	private void updateRecord(int fileStreamClassId, String name)
		throws SQLException
	{
		// The id fills placeholder 2 (the WHERE clause) and the name placeholder 1 (SET); the
		// order of the setter calls does not matter.
		updateStatement.setInt(2, fileStreamClassId);
		updateStatement.setString(1, name);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}	
	
}
