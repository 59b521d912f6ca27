/*
 * Copies lab resource rows from the ODS schema's LAB_RESOURCE table into the warehouse table
 * D_LAB_RESOURCE, updating rows whose LAB_RESOURCE_ID is already present and inserting the rest.
 * execute streams every source row through one plain Statement, fills a single reused LabResource
 * holder and passes it to loadRecordIntoDW, which looks the id up and branches to updateRecord or
 * insertRecord. The three prepared statements are shared instance fields that prepareStatements
 * creates before the first row is loaded, and closeStatements releases them at the end. Counters
 * and timings accumulate in fields and are logged when the run finishes.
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

public class LabResourceDimension implements IStarETLBuild {
	
	/**
	 * Prepared once per run and reused for every row, so each call only rebinds parameters.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	private String odsSchemaName = null;
	/**
	 * Row counters and millisecond timings are never reset inside execute, so they keep adding up
	 * if the same instance runs again.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
		
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		Statement s = null;
		ResultSet r = null;
		this.odsSchemaName = odsSchemaName;
		this.dwSchemaName = dwSchemaName;
		
		LabResource oLabResource = new LabResource();
		
		try {
			s = dataWarehouseConnection.createStatement();
			
			String query = new StringBuilder("SELECT ")// $NON-NLS-0$ 
					.append("LAB_RESOURCE_ID, NAME, ISSOFTDELETED ")// $NON-NLS-0$ // $NON-NLS-1$
					.append("FROM ").append(this.odsSchemaName).append(" .LAB_RESOURCE").toString();// $NON-NLS-0$ 
		
			
			// fetchTime covers both executing the source query and each call to next on its result
			// set.
			long startFetch = System.currentTimeMillis(); 
			r = s.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetch); 
			// Statements are prepared only after the source query succeeds, and they must exist
			// before the loop calls loadRecordIntoDW.
			prepareStatements(dataWarehouseConnection);
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch); 
				if (!notDone) {
					break;
				}
				
				// Clearing the holder stops values from the previous row from carrying into this
				// one.
				oLabResource.resetAll();
				
				//initialize oLabResource
				oLabResource.labResourceId = r.getInt("LAB_RESOURCE_ID"); // $NON-NLS-0$
				oLabResource.name = r.getString("NAME"); // $NON-NLS-0$
				oLabResource.isSoftDeleted = r.getInt("ISSOFTDELETED"); // $NON-NLS-0$
								
				selected++;
				
				//load data into DW
				loadRecordIntoDW(dataWarehouseConnection, oLabResource);
			}
		} catch (SQLException e) {
			// Any SQLException, from reading or from writing a row, ends the loop, so later rows
			// are not processed in this run.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Statistics are refreshed even after a failure; an error here is only logged and
				// does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_LAB_RESOURCE"); // $NON-NLS-0$
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			} 
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();

				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// Returning here still runs the inner finally, so the counts, times and a failed
				// status are logged before false is returned.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime =  (System.currentTimeMillis() - startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
							
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		// Only the presence of a row with this id matters; the selected columns are not read.
		StringBuilder recExistsSb = new StringBuilder("SELECT LAB_RESOURCE_ID, NAME "// $NON-NLS-0$
				+ " FROM ").append(dwSchemaName).append(".D_LAB_RESOURCE")// $NON-NLS-0$
				.append(" WHERE LAB_RESOURCE_ID= ? "); // $NON-NLS-0$

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)// $NON-NLS-0$
				.append(".D_LAB_RESOURCE (")// $NON-NLS-0$
				.append(" LAB_RESOURCE_ID, NAME, ISSOFTDELETED ")// $NON-NLS-0$
				.append(") VALUES (?, ?, ?)"); // $NON-NLS-0$

		// Parameter order is name, soft-delete flag, then the id in the WHERE clause, matching the
		// indexes bound in updateRecord.
		StringBuilder updateDWSb	= new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_LAB_RESOURCE ") // $NON-NLS-0$// $NON-NLS-1$
										   .append("SET NAME = ?, ISSOFTDELETED=?")// $NON-NLS-0$
										   .append(" WHERE LAB_RESOURCE_ID=? "); // $NON-NLS-0$
		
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
     * A matching row leads to an update, no match to an insert; lookup time is recorded before
     * branching, so it excludes the write.
     */
    private void loadRecordIntoDW(Connection conn, LabResource record) throws SQLException {
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
		long lookupStart = System.currentTimeMillis(); 
        try {
            s.setInt(1, record.labResourceId);
            r = s.executeQuery();        
	        if (r.next()) {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
	        	updateRecord(conn, record);
			} else {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
	        	insertRecord(conn, record);
	        }
        }
        finally {
            if (r != null) r.close();
        }
    }

    private void insertRecord(Connection dw, LabResource record) throws SQLException {
    	PreparedStatement s = insertRecordStmt;
    	
    	// Indexes follow the column list of the insert statement: id, name, soft-delete flag.
    	s.setInt(1, record.labResourceId);
        s.setString(2, record.name);
        s.setInt(3, record.isSoftDeleted);
		long insertStart = System.currentTimeMillis();      	
    	s.execute();
    	inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;    	
    } 

    private void updateRecord(Connection dw, LabResource record) throws SQLException {
    	PreparedStatement s = updateRecordStmt;
    	s.setString(1, record.name);
        s.setInt(2, record.isSoftDeleted);

    	s.setInt(3, record.labResourceId);
		long updateStart = System.currentTimeMillis();    	
    	s.execute();
    	// Counted once per executed update, whether or not the statement changed any row.
    	updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
    }
    
    /**
     * One instance is reused for every source row; resetAll sets the id to -1 and the flag to 0
     * until the row's values are copied in.
     */
    private class LabResource { 
    	public int labResourceId;
    	public String name;
        public int isSoftDeleted = 0;
        
        public void resetAll() { 
        	labResourceId = -1;
        	name = null;
            isSoftDeleted = 0;
        }
    }
}
