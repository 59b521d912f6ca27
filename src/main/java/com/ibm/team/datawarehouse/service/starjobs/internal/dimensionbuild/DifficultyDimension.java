/*
 * Reads the distinct upper-cased, non-null DIFFICULTY values from the ODS REQUIREMENT table,
 * converts each to camel case, and adds each name not yet present to the warehouse D_DIFFICULTY
 * table with a generated DIFFICULTY_ID. execute drives the run: it queries the source, calls
 * prepareStatements, then passes each row to loadRecordIntoDW, which looks the name up and calls
 * insertRecord only when it is absent. The counters and timing fields are instance state added to
 * across rows and logged in execute's finally block; nothing here resets them between runs.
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

/**
 * Builds the D_DIFFICULTY table.
 */
public class DifficultyDimension implements IStarETLBuild {
	
	/**
	 * Prepared once per run by prepareStatements, reused for every row, and closed in
	 * closeStatements.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;

	private String dwSchemaName;

	/**
	 * selected counts every source row; ignored counts rows whose converted name is blank, updated
	 * counts names already present (their row is not changed), and inserted counts new rows.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	
	/**
	 * Millisecond totals; timeLookingUp also receives the ID generation time spent in
	 * insertRecord.
	 */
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
		this.dwSchemaName = dwSchemaName;
		
		RequirementDifficulty tmp_difficulty = new RequirementDifficulty();
		try {
			
			odsStatement = dataWarehouseConnection.createStatement();
			StringBuilder sb = new StringBuilder();
			// UPPER with DISTINCT folds case variants such as "high" and "HIGH" into one row, so
			// each is converted and looked up once.
			sb.append("SELECT DISTINCT UPPER(DIFFICULTY) AS DIFFICULTY FROM ");
			sb.append(odsSchemaName);
			sb.append(".REQUIREMENT where DIFFICULTY is not null ");
			String cmd = sb.toString();
			// fetchTime covers only the query and each next() call, not the lookups or inserts.
			long tempFetchTime = System.currentTimeMillis();
			odsResultSet = odsStatement.executeQuery(cmd);
			fetchTime += System.currentTimeMillis() - tempFetchTime;
			
			// Must run before the loop, because loadRecordIntoDW and insertRecord use the prepared
			// statement fields directly.
			prepareStatements(dataWarehouseConnection);
			
			// One IdHolder is shared by every insert in this run and passed to ETLUtil.generateId.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true) {
				tempFetchTime = System.currentTimeMillis();
				boolean hasNext = odsResultSet.next();
				fetchTime += System.currentTimeMillis() - tempFetchTime;
				if (!hasNext) {
					break;
				}
				
				// The single RequirementDifficulty is reused for all rows, so it is cleared first.
				tmp_difficulty.resetAll();
				tmp_difficulty.name = ETLUtil.convertToCamelCase(odsResultSet.getString("DIFFICULTY"));
				selected++;
				// Conversion can yield null or whitespace-only text; such rows are counted as
				// ignored and skipped.
				if(tmp_difficulty.name == null || tmp_difficulty.name.trim().length() <= 0){
					ignored++;
					continue;
				}
				loadRecordIntoDW(dataWarehouseConnection, tmp_difficulty, idHolder);
			}
			
		} catch (SQLException e) {
			// A SQL failure ends the whole loop; rows inserted before it stay, and the run reports
			// failure.
			logger.error(e.getMessage(), e);
			runSuccess = false;
		} finally {
			try {
				// Statistics are refreshed even after a failure; an error here is logged but
				// leaves runSuccess unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_DIFFICULTY");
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
				// A close failure marks the run failed without logging the exception.
				runSuccess = false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				// Measured here, so totalTime includes the statistics refresh and closing.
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
		sb.append("SELECT DIFFICULTY_ID ");
		sb.append(" FROM ");
		sb.append( this.dwSchemaName);
		// Exact match on NAME, so the camel-cased value is what gets compared.
		sb.append(".D_DIFFICULTY WHERE NAME= ? ");
		recExistsStmt = conn.prepareStatement (sb.toString());
		
		StringBuilder insDWSb= new StringBuilder();
		insDWSb.append("INSERT INTO ");
		insDWSb.append( this.dwSchemaName);
		insDWSb.append(".D_DIFFICULTY (");
		insDWSb.append("DIFFICULTY_ID, NAME ");
		insDWSb.append( ") VALUES (?, ?)");
		insertRecordStmt= conn.prepareStatement( insDWSb.toString());
	}
	
	/**
	 * Closes any created prepare statements.
	 * @throws SQLException if the closes fail.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
	}
	
	
	/**
	 * Loads the given difficulty into the DW unless it already exists.
	 * 
	 * @param conn
	 * @param record
	 */
	private void loadRecordIntoDW(Connection conn, RequirementDifficulty record,
			ETLUtil.IdHolder idHolder) throws SQLException {
		PreparedStatement stmt = recExistsStmt;
		ResultSet rs = null;
		long tempLookupTime = System.currentTimeMillis();
		try {
			
			stmt.setString(1, record.name);
		    rs = stmt.executeQuery();
		    
		    // No row means the name is new; a match only increments updated.
		    if (!rs.next()) {
		    	timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		    	insertRecord(conn, record, idHolder);
		    } else{
		    	timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		    	updated ++;
		    }
			
		} finally {
			if (rs != null) {
				rs.close();
			}	
		}

	}
	
	/**
	 * Inserts the given difficulty into the DW.
	 * @param dw
	 * @param record
	 * @throws SQLException
	 */
	private void insertRecord(Connection dw, RequirementDifficulty record, ETLUtil.IdHolder idHolder) throws SQLException{
		PreparedStatement stmt = insertRecordStmt;
		long tempLookupTime = System.currentTimeMillis();
		// ID generation time is counted as lookup time, not insert time.
		int difficultyId = ETLUtil.generateId(dw, "DIFFICULTY_ID"  , 
				"D_DIFFICULTY"  , this.dwSchemaName,1, idHolder);
		timeLookingUp += System.currentTimeMillis() - tempLookupTime;
		stmt.setInt(1, difficultyId);
		stmt.setString(2, record.name);
		long tempInsertTime = System.currentTimeMillis();
		stmt.execute();
		// inserted grows only after execute returns without throwing.
		inserted ++;
		timeInserting += System.currentTimeMillis() - tempInsertTime;
		
	}
	
	
	/**
	 * Represents information we are interested in about the requirement
	 * difficulty.
	 */
	private class RequirementDifficulty {
		public String name;
		
		/**
		 * Clears name so a row never carries the previous row's value.
		 */
		public void resetAll() {
			name = null;

		}
	}
}
