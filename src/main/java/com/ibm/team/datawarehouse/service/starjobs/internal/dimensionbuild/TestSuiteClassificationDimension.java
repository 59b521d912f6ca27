/*
 * Copies test suite classifications (ID and name) from the ODS schema's TESTSUITE_CLASSIFICATION
 * table into the warehouse's D_TESTSUITE_CLASSIFICATION dimension, as an upsert keyed on
 * TESTSUITE_CLASS_ID. execute reads the source rows one at a time into a single reused holder and
 * hands each to loadRecordIntoDW, which probes the dimension by ID and routes to updateRecord or
 * insertRecord. The three prepared statements are fields built once per run by prepareStatements,
 * shared by the per-row methods and closed in execute's finally block. Row counters and
 * millisecond timers accumulate in fields and are logged when the run ends.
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

public class TestSuiteClassificationDimension implements IStarETLBuild{

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String            dwSchemaName;
	private String            odsSchemaName = null;
	/**
	 * The counters and timers are never reset, so calling execute twice on one instance adds the
	 * second run onto the first run's totals.
	 */
	private long              selected;
	private long              updated;
	private long              inserted;
	private long              timeUpdating;
	private long              timeInserting;
	private long              timeLookingUp;
	/**
	 * Covers the source query plus every r.next() call, but no warehouse work.
	 */
	private long              fetchTime;
	private long              totalTime;

	/**
	 * One instance is reused for all rows; resetAll clears it to -1 and null before each row's
	 * values are read in.
	 */
	private class TestSuiteClassification {
		public int testSuiteClassId;
		public String name;

		public void resetAll() {
			this.testSuiteClassId = -1;
			this.name = null;
		}
	}  

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) 
	{
		EtlLoggingUtil.logEtlBuildStarted(logger,getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		this.odsSchemaName = odsSchemaName;
		this.dwSchemaName = dwSchemaName;
		TestSuiteClassification oTestSuiteClassn = new TestSuiteClassification();

		try {

			s = dataWarehouseConnection.createStatement();
			StringBuilder sb = new StringBuilder();
			// The schema name is joined into the SQL text because JDBC cannot bind identifiers as
			// parameters.
			sb.append("SELECT TESTSUITE_CLASS_ID,NAME  FROM ").append(this.odsSchemaName).append(".TESTSUITE_CLASSIFICATION ");
			String query = sb.toString();
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			this.fetchTime = this.fetchTime + (System.currentTimeMillis() - startFetch);
			// Must run after dwSchemaName is set above, since the statement texts embed it.
			prepareStatements(dataWarehouseConnection);

			long  startFetch1;
			boolean fetchNext;
			while (true) {
				// Only r.next() is timed here, so fetchTime leaves out the lookup, insert and
				// update time counted by the other methods.
				startFetch1 = System.currentTimeMillis();
				fetchNext = r.next();
				this.fetchTime = this.fetchTime + (System.currentTimeMillis() - startFetch1);
				if (!fetchNext)
					break;
				
				oTestSuiteClassn.resetAll();
				oTestSuiteClassn.testSuiteClassId = r.getInt("TESTSUITE_CLASS_ID");
				oTestSuiteClassn.name = r.getString("NAME");
				selected++;

				loadRecordIntoDW(dataWarehouseConnection, oTestSuiteClassn);
			}
		}
		catch(SQLException e){
			// A failure on any row ends the loop; rows already written stay in the dimension and
			// execute returns false.
			logger.error(e.getMessage(), e);
			succeeded = false;
		}		
		finally {  
			try {
				// Runs whether or not the load succeeded; a failure here is only logged and leaves
				// succeeded unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTSUITE_CLASSIFICATION");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (r != null)  
					r.close();
				if(s!=null){
					s.close();
				}

				closeStatements();
			}catch(SQLException e){
				succeeded = false;
				// Returning inside finally sets the result to false; the inner finally still logs
				// counts, times and the finish.
				return false;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger,inserted,selected,updated);
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger,timeInserting,timeUpdating,timeLookingUp,fetchTime,totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger,getClass().getSimpleName(),succeeded);
			}
		}
		
		return succeeded;
	}
 
	private void prepareStatements(Connection conn) throws SQLException
	{ 		
		// build the statement to check if we have an existing record		
		StringBuilder recExistsSb = new StringBuilder("SELECT TESTSUITE_CLASS_ID ") ;
		recExistsSb.append(" FROM ").append(this.dwSchemaName).append(".D_TESTSUITE_CLASSIFICATION");
		recExistsSb.append(" WHERE TESTSUITE_CLASS_ID= ? ");
		
		// build the statement for inserting into the data warehouse
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(this.dwSchemaName).append(".D_TESTSUITE_CLASSIFICATION (");					
		insDWSb.append(" TESTSUITE_CLASS_ID, NAME ");
		insDWSb.append(") VALUES (?, ? )");
		
		// build the statement for updating to the data warehouse
		StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(this.dwSchemaName).append(".D_TESTSUITE_CLASSIFICATION ");
		updateDWSb.append("SET NAME = ? ");
		updateDWSb.append(" WHERE TESTSUITE_CLASS_ID=? ");
		
		this.recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		this.insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		this.updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException
	{
		ETLUtil.closeStatement(this.recExistsStmt);
		ETLUtil.closeStatement(this.insertRecordStmt);
		ETLUtil.closeStatement(this.updateRecordStmt);
	}

	private void loadRecordIntoDW(Connection conn, TestSuiteClassification record) throws SQLException {
		// check if the data warehouse record exists
		PreparedStatement s = this.recExistsStmt;
		ResultSet r = null;	
		long lookupStart = System.currentTimeMillis();
		try {
			// The lookup time is added before dispatching, so it excludes the insert or update
			// that follows.
			s.setInt(1, record.testSuiteClassId);
			r = s.executeQuery();
			// Only whether a row exists matters; its value is not read.
			if (r.next()) {
				this.timeLookingUp += (System.currentTimeMillis() - lookupStart);
				updateRecord(conn, record);
			} else {
				this.timeLookingUp += (System.currentTimeMillis() - lookupStart);
				insertRecord(conn, record);
			}
		}
		finally {  
			if (r != null)  
				r.close();
		}		
	}

	private void insertRecord(Connection dw, TestSuiteClassification record)
			throws SQLException {
	
	PreparedStatement s = this.insertRecordStmt;
	
	// Parameters follow the column list: 1 is TESTSUITE_CLASS_ID, 2 is NAME.
	s.setInt(1, record.testSuiteClassId);
	s.setString(2, record.name);
	long insertStart = System.currentTimeMillis();
	s.execute();
	this.inserted += 1;
	this.timeInserting += (System.currentTimeMillis() - insertStart);
		
	}

	// update the supplied record in the data warehouse
	private void updateRecord(Connection dw, TestSuiteClassification record)
			throws SQLException {
		
		PreparedStatement s = this.updateRecordStmt;
		// The order is the reverse of the insert: 1 is the new NAME in SET, 2 is the ID in WHERE.
		s.setString(1, record.name);
		s.setInt(2, record.testSuiteClassId);
		
		long updateStart = System.currentTimeMillis();
		s.execute();
		this.updated += 1;
		this.timeUpdating += (System.currentTimeMillis() - updateStart);

	}


}
