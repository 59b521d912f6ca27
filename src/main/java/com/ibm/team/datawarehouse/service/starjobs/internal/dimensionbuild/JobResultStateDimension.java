package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Builds the D_JOB_RESULT_STATE table from the distinct non-empty STATE values of the JOB_RESULT
 * table.
 */
public class JobResultStateDimension implements IStarETLBuild {
	
	/**
	 * Prepared once per run and reused for every state fetched.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;

	private String dwSchemaName;
	private String odsSchemaName = null;

	/**
	 * selected counts every distinct state fetched and inserted counts new rows. States that
	 * already exist add to neither, so selected minus inserted is the number already present.
	 */
	private long selected;
	private long updated;
	private long inserted;
	
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		boolean runSuccess = true;
		Statement odsStatement = null;
		ResultSet odsResultSet = null;
		this.odsSchemaName = odsSchemaName;
		// Must be set before prepareStatements, which builds the statements against this schema.
		this.dwSchemaName = dwSchemaName;
		
		JobState tmp_state = new JobState();
		try {
			
			odsStatement = dataWarehouseConnection.createStatement();
			StringBuilder sb = new StringBuilder();
			// DISTINCT UPPER collapses case variants, so "ok" and "OK" produce one row before
			// camel-casing.
			sb.append("SELECT DISTINCT UPPER(STATE) AS STATE FROM ");
			sb.append(this.odsSchemaName);
			sb.append(".JOB_RESULT ");
			sb.append("WHERE STATE IS NOT NULL " );
			// remove records where the state is null or empty...
			// Note: for SQL Server, the length() function is named LEN !
			String LEN_FUNC = null;
			// Any vendor other than SQLSERVER uses LENGTH.
			if (DBVendor.getDBEnum(dbVendor) == DBVendor.SQLSERVER) {
				LEN_FUNC = "LEN";
			} else {
				LEN_FUNC = "LENGTH"; 
			}
			// Empty strings are removed in SQL, so unlike the difficulty build there is no ignored
			// count and every fetched row is loaded.
			sb.append(" AND ").append(LEN_FUNC).append("(STATE) >0 ");
			        
			String cmd = sb.toString();
		
			long tempFetchTime = System.currentTimeMillis();
			odsResultSet = odsStatement.executeQuery(cmd);
			fetchTime += System.currentTimeMillis() - tempFetchTime;
			
			prepareStatements(dataWarehouseConnection);
			
			// One holder is shared by every insert in this run and passed to generateId each time.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true) {
				tempFetchTime = System.currentTimeMillis();
				boolean hasNext = odsResultSet.next();
				fetchTime += System.currentTimeMillis() - tempFetchTime;
				if (!hasNext) {
					break;
				}
				
				tmp_state.resetAll();
				tmp_state.state = ETLUtil.convertToCamelCase(odsResultSet.getString("STATE"));
				selected++;
				
				loadRecordIntoDW(dataWarehouseConnection, tmp_state, idHolder);
			}
			
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			runSuccess = false;
		} finally {
			try {
				// Statistics are refreshed even when the load failed. A failure here is only
				// logged and does not change runSuccess.
				dwService.updateStatistics(dataWarehouseConnection, this.dwSchemaName, "D_JOB_RESULT_STATE");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			try {
				if (odsResultSet != null) {
					odsResultSet.close();
				}
				if (odsStatement != null) {
					odsStatement.close();
				}
				closeStatements();
			} catch (SQLException e) {
				// A close failure marks the run as failed but is not logged.
				runSuccess = false;
			} finally {
				// Counts and times are logged even after a failure, so they show partial progress.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), runSuccess);
			}
		}
		
		return runSuccess;
	}

	/**
	 * Prepares the statements for use.
	 * @param conn
	 * @throws SQLException when the prepare fails for any reason.
	 */
	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT STATE_ID ");
		sb.append(" FROM ").append( this.dwSchemaName).append(".D_JOB_RESULT_STATE WHERE NAME= ? ");
		recExistsStmt = conn.prepareStatement (sb.toString());
		
		StringBuilder insDWSb= new StringBuilder();
		insDWSb.append("INSERT INTO ").append( this.dwSchemaName).append(".D_JOB_RESULT_STATE (");
		insDWSb.append(" STATE_ID, NAME ").append( ") VALUES (?, ?)");
		insertRecordStmt= conn.prepareStatement( insDWSb.toString());
	}
	
	/**
	 * Closes any created prepare statements.
	 * @throws SQLException if the closes fail.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}
	
	
	/**
	 * Loads the given job state into the DW unless it already exists.
	 * 
	 * @param conn
	 * @param record
	 */
	private void loadRecordIntoDW(Connection conn, JobState record,
			ETLUtil.IdHolder idHolder) throws SQLException {
		PreparedStatement stmt = recExistsStmt;
		ResultSet rs = null;
		long tempLookupTime = System.currentTimeMillis();
		try {
			
			stmt.setString(1, record.state);
		    rs = stmt.executeQuery();
		    
		    // A state whose camel-cased name is already in the table is skipped without touching
		    // any counter.
		    if (!rs.next()) {
		    	timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		    	insertRecord(conn, record, idHolder);
		    } else{
		    	timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		    	// no updating is needed for this dimension;
		    }
			
		} finally {
			if (rs != null) {
				rs.close();
			}	
		}

	}
	
	/**
	 * Inserts the given job state into the DW.
	 * @param dw
	 * @param record
	 * @throws SQLException
	 */
	private void insertRecord(Connection dw, JobState record, ETLUtil.IdHolder idHolder) throws SQLException{
		PreparedStatement stmt = insertRecordStmt;
		long tempLookupTime = System.currentTimeMillis();
		// Time spent generating the id is added to lookup time, not insert time.
		int jobStateId = ETLUtil.generateId(dw, "STATE_ID"  , 
				"D_JOB_RESULT_STATE"  , this.dwSchemaName,  1, idHolder);
		timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		stmt.setInt(1, jobStateId);
		stmt.setString(2, record.state);
		long tempInsertTime = System.currentTimeMillis();
		stmt.execute();
		inserted ++;
		timeInserting += System.currentTimeMillis() - tempInsertTime;
		
	}
	

	/**
	 * Represents information we are interested in about the  state
	 * of the job result.
	 */
	private class JobState {
		public String state;
		
		public void resetAll() {
			// Clears the previous row's value because the same instance is reused for every
			// fetched row.
			this.state = null;
		}
	}
}
