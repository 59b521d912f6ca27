/*
 * Copies FILE_CLASSIFICATION rows from the ODS schema into D_FILE_CLASSIFICATION in the warehouse
 * schema, keyed on FILE_CLASS_ID: an existing id has its NAME updated and an unseen id is
 * inserted. execute prepares three statements into fields, reads the source rows one at a time,
 * and passes each id and name to processRecord, which chooses updateRecord or insertRecord from an
 * existence lookup. Counters and timings build up in fields and are logged from execute's finally
 * block after statistics are refreshed and statements closed.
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
 * Builds the Classification dimension based on the ODS FILE_CLASSIFICATION table
 */
public class FileStreamClassification 
{
    /**
     * selected counts source rows read; updated and inserted each grow only after a write
     * completes without an exception.
     */
    private long selected, updated, inserted;
    /**
     * Per-phase millisecond sums across the run; totalTime alone is assigned rather than added to.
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
    	
    	// With no connection the method returns false before preparing anything, so neither
    	// statistics nor summary logs are written.
    	if (dataWarehouseConnection == null)
    	{		
    		succeeded = false;  // build failed, so mark it.
    		return false;
    	}

    	Statement s = null;
    	ResultSet r = null;            
	    try 
	    {
	    	// All three are prepared before the source query; any left unassigned by an early
	    	// exception are skipped by the null checks in finally.
	    	processStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("SELECT FILE_CLASS_ID FROM %s.D_FILE_CLASSIFICATION WHERE FILE_CLASS_ID = ?",
	    			            DWSchemaName));

	    	insertStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("INSERT INTO %s.D_FILE_CLASSIFICATION (", 
	    			            DWSchemaName) + "FILE_CLASS_ID, " +
	    	                                                    "NAME " +
	    	                                                    ") VALUES (?, ?)");

	    	updateStatement = dataWarehouseConnection.prepareStatement
	    	(String.format("UPDATE %s.D_FILE_CLASSIFICATION ", DWSchemaName) + 
	    			                                    "SET NAME = ? " +
	    			                                    "WHERE FILE_CLASS_ID = ?");
	    		    	
	    	s = dataWarehouseConnection.createStatement();   		            
			long startFetch = System.currentTimeMillis();                                                         	
			// The loop reads columns by position, so FILE_CLASS_ID must stay first and NAME
			// second.
			r = s.executeQuery(String.format("SELECT" + "\tFILE_CLASS_ID, NAME FROM %s.FILE_CLASSIFICATION", ODSSchemaName));
			fetchTime += System.currentTimeMillis() - startFetch;
			while (true)
			{
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				// Timing each next() call keeps row fetching inside fetchTime rather than lookup
				// time.
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				selected++;
			
				int fileClassId = r.getInt(1);
				String name = r.getString(2);		
				processRecord(fileClassId, name);
			}
			// The finally block runs after this return and returns false instead if closing a
			// statement fails.
			return true;
	    } catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
			succeeded = false;  // build failed, so mark it.
			return false;
		} finally {
			
			try {
				// Runs after a failed load as well; a statistics error is logged without affecting
				// the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_FILE_CLASSIFICATION"); 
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
				// Returning here skips the record and timing logs that follow.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);						
		}						  	                 	 	             
    }

	/**
	 * Decides insert versus update by whether the id lookup returns any row, e.g. id 3 missing
	 * from the dimension goes to insertRecord; the lookup is timed separately from the write.
	 */
	private void processRecord(int fileClassId, String name)
		throws SQLException
	{
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		
		try
		{						
			processStatement.setInt(1, fileClassId);				
			r = processStatement.executeQuery();

			if (r.next())
			{
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				updateRecord(fileClassId, name);				
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				insertRecord(fileClassId, name);				
			}
		} finally {
			// Frees the lookup cursor even if the write throws.
			if (r != null)
				r.close();		
		}		
	}

	private void insertRecord(int fileClassId, String name)
		throws SQLException
	{
		// Bound in INSERT column order: id first, then name.
		insertStatement.setInt(1, fileClassId);
		insertStatement.setString(2, name);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	private void updateRecord(int fileClassId, String name)
		throws SQLException
	{
		// Placeholder 2 is the WHERE id and placeholder 1 the SET name, so the parameter indexes,
		// not the call order, decide which value goes where.
		updateStatement.setInt(2, fileClassId);
		updateStatement.setString(1, name);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}	
}
