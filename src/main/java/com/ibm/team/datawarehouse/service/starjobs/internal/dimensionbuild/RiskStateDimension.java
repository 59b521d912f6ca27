/*
 * Fills the warehouse table D_RISK_STATE from the distinct non-empty RISK_STATE values in the
 * operational store's RISK table, giving each new state name a numeric STATE_ID. execute prepares
 * the name lookup, maximum-id and insert statements, then reads the distinct names one by one and
 * hands each to loadRecord. loadRecord skips names already stored; for a new name it reads the
 * current highest STATE_ID and inserts the name with the next number. Ids are therefore assigned
 * in the order new names are read. The statements live in fields between these calls and are
 * closed together after the loop, and counts and timings are logged at the end.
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

public class RiskStateDimension  implements IStarETLBuild {
	// ---------------------------------------------------------------------------------------------------
	// Variables
	public PreparedStatement riskStateMaxStmt;
	/**
	 * Set by prepareSqlStatements and used by loadRecord and insertRecord; they must be prepared
	 * before loadRecord is called.
	 */
	public PreparedStatement riskStateInsertStmt;
	public PreparedStatement riskStateUpdateStmt;
	public PreparedStatement riskStateSelectStmt;
	
	/**
	 * Only ever added to, so totals accumulate if execute runs more than once on one instance.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	// ---------------------------------------------------------------------------------------------------
	// Constants
	public static final String RISK_STATES_SELECT_STMT =
		new StringBuilder().append("SELECT DISTINCT RISK_STATE FROM  ").append(ETLUtil.odsSchemaNameStub).
		append(".RISK WHERE RISK_STATE <> ''")
		.toString();
	
	/**
	 * Each SQL text holds ETLUtil's schema stubs, and formatSQL is given the real schema names
	 * before the text is prepared or run.
	 */
	public static final String RISK_STATE_INSERT_STMT =
		new StringBuilder().append("INSERT INTO ").append(ETLUtil.dwSchemaNameStub).
		append(".D_RISK_STATE (STATE_ID, NAME) VALUES (? ,? )")
		.toString();

	/**
	 * On an empty table MAX returns SQL NULL, which getLong reads as 0, so the first state
	 * receives STATE_ID 1.
	 */
	public static final String RISK_STATE_MAX_STMT =
		new StringBuilder().append("SELECT MAX(STATE_ID) FROM ").append(ETLUtil.dwSchemaNameStub).
		append(".D_RISK_STATE")
		.toString();
	
	public static final String RISK_STATE_SELECT_STMT =
		new StringBuilder().append("SELECT STATE_ID FROM  ").append(ETLUtil.dwSchemaNameStub).
		append(".D_RISK_STATE WHERE NAME = ?")
		.toString();
		
    // ----------------------------------------------------------------------------------------------------
    // Main method of the build.
    @Override
    public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService)
    {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
				.getSimpleName());
		long startTime = System.currentTimeMillis();

		// This check comes after the start is logged, so a null connection returns false without
		// updating statistics or logging the finish.
		if (dataWarehouseConnection == null)
			return(false);

		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		try
		{
	        // Prepared before the source query runs, so a failure here skips the loop but the
	        // finally block still updates statistics and logs.
	        prepareSqlStatements(dataWarehouseConnection,ODSSchemaName,DWSchemaName,CALMSchemaName);
	        
			s = dataWarehouseConnection.createStatement(); 
			String query = ETLUtil.formatSQL(RISK_STATES_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			this.fetchTime += System.currentTimeMillis() - startFetch;
			
			// Each next call is timed and added to fetchTime along with the query time.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				this.fetchTime += System.currentTimeMillis() - startFetch;
								
				if(!notDone) break;
				
				this.selected++;
				
				// Column 1 is the distinct state name from the source query.
				String riskState = r.getString(1);
				loadRecord(riskState);
			}
			
		} catch (SQLException e)
		{
			logger.error(e.getMessage(), e);

			succeeded = false;
		} finally {
			// ** Invoke service to update statistics
			try {
				// Runs whether or not the load succeeded; a TeamRepositoryException is only logged
				// and leaves the result unchanged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_RISK_STATE");
			} catch (TeamRepositoryException te) {
				logger.error( te.getMessage(), te );
			}
			
			try
			{
				if (r != null) { r.close();}
				if (s != null) { s.close() ; }
				
				closePrepareSqlStatements();
			} catch (SQLException e)
			{
				succeeded = false;
				// The inner finally still runs before this return, so the logged outcome is a
				// failure.
				return false;
			} finally 
			{
				EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, this.fetchTime, this.totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

    
	public void prepareSqlStatements (Connection dataWarehouseConnection,String ODSSchemaName,String DWSchemaName,String CALMSchemaName) throws SQLException {
		
		riskStateMaxStmt    = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_STATE_MAX_STMT,       ODSSchemaName, DWSchemaName, CALMSchemaName, null));
		riskStateInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_STATE_INSERT_STMT,    ODSSchemaName, DWSchemaName, CALMSchemaName, null));
		riskStateSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_STATE_SELECT_STMT,    ODSSchemaName, DWSchemaName, CALMSchemaName, null));
 
    }

    public void closePrepareSqlStatements () throws SQLException {
        ETLUtil.closeStatement(riskStateMaxStmt);
        ETLUtil.closeStatement(riskStateInsertStmt);
        ETLUtil.closeStatement(riskStateSelectStmt);
     
    }
	
    //  ---------------------------------------------------------------------------------------------------------------
	//
	//	Database Insert and Update
	//
	//	---------------------------------------------------------------------------------------------------------------

	
    public void loadRecord( String riskState ) throws SQLException {
        ResultSet p = null;
        ResultSet r = null;

        long lookupStart = System.currentTimeMillis();
        try {

	        riskStateSelectStmt.setString(1, riskState);
	        p = riskStateSelectStmt.executeQuery();
	        long riskStateId = -1;
	        // A name that is already stored is counted in updated and no row is written, so the
	        // logged updated total equals the number of states that were already present.
	        if (p.next()){
	        	riskStateId = p.getLong(1);
	        	this.updated ++;
	            this.timeLookingUp += System.currentTimeMillis() - lookupStart;
	            return;
	        } 
        
	        // Reached only for a name not yet stored. For example, with ids 1 to 3 stored, MAX
	        // gives 3 and the new name is inserted as 4. Each insert is seen by the next MAX on
	        // this connection, so two new names in one run get consecutive ids.
	        r = riskStateMaxStmt.executeQuery();
	        if(r.next()) {
	        	riskStateId = r.getLong(1);
	        }

	        this.timeLookingUp += System.currentTimeMillis() - lookupStart;
	        insertRecord( riskStateId + 1, riskState );
        } finally {
            // Both result sets are closed on every path, including the early return for a name
            // that already exists.
            if(p != null) p.close();
            if(r != null) r.close();
        }
    }
	
 	
    private void insertRecord( long riskStateId, String name ) throws SQLException {

        // Parameter order follows the INSERT column list: STATE_ID, then NAME.
        riskStateInsertStmt.setLong(1,riskStateId);
        riskStateInsertStmt.setString(2,name);

        long insertStart = System.currentTimeMillis();
        riskStateInsertStmt.execute();
        // Counted only after the insert runs without throwing.
        this.inserted++;

        this.timeInserting += System.currentTimeMillis() - insertStart;         
    }
}
