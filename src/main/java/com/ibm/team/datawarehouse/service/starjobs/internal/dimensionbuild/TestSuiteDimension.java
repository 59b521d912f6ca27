/*
 * Copies test suite rows from the operational schema into the warehouse D_TESTSUITE table as an
 * insert-or-update. execute runs one join query on the source schema, prepares three statements,
 * then fills a single reused holder per row and passes it to loadRecordIntoDW, which probes for
 * the id and routes to updateRecord or insertRecord. Shared fields hold the prepared statements,
 * the warehouse schema name and the counters and timers that each path adds to. prepareStatements
 * must run before the row loop and closeStatements after it, then statistics are refreshed and
 * counts and timings logged.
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

public class TestSuiteDimension implements IStarETLBuild {

	/**
	 * Created by prepareStatements from dwSchemaName, so that field must be set first, as execute
	 * does before calling it.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	private String odsSchemaName = null;

	//track number of records selected, inserted, and updated
	private long selected;
	private long updated;
	private long inserted;

	//track time spent updating, inserting, looking up for purposes of logging
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	/**
	 * Sums the initial query time plus the time spent inside each r.next() call, excluding time
	 * spent writing rows.
	 */
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		//Log build started
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		//Track whether the build succeeded
		boolean succeeded = true;

		Statement s = null;
		ResultSet r = null;

		this.odsSchemaName = odsSchemaName;
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row; resetAll clears it before each fill so no value
		// carries over from the previous row.
		TestSuite oTestSuite = new TestSuite();
		long startFetch;

		try
		{
			s = dataWarehouseConnection.createStatement();
			// An inner join, so a suite whose TESTSUITE_CLASS_ID has no matching classification
			// row is not selected and never reaches the warehouse.
			StringBuilder query = new StringBuilder();

			//build the query to select from ODS
			query.append("SELECT T.TESTSUITE_ID, T.NAME, TC.NAME AS TYPE_NAME, ISSOFTDELETED FROM ").
			append(odsSchemaName).
			append(".TESTSUITE T ").
			append(" JOIN ").
			append(odsSchemaName).
			append(".TESTSUITE_CLASSIFICATION TC ").
			append(" ON T.TESTSUITE_CLASS_ID=TC.TESTSUITE_CLASS_ID ");

			//fetch records from ODS
			startFetch = System.currentTimeMillis();
			r = s.executeQuery(query.toString());
			fetchTime += System.currentTimeMillis() - startFetch;

			prepareStatements(dataWarehouseConnection);

			// The stopwatch brackets each r.next(): started here and after each row is loaded,
			// stopped at the top of the loop body and once more after the last call returns false.
			// With three rows, four next() calls are timed.
			startFetch = System.currentTimeMillis();
			while (r.next())
			{
				fetchTime += System.currentTimeMillis() - startFetch;

				oTestSuite.resetAll();
				oTestSuite.testSuiteId = r.getInt("TESTSUITE_ID");
				oTestSuite.name = r.getString("NAME");
				oTestSuite.typeName = r.getString("TYPE_NAME"); 
				oTestSuite.isSoftDelete = r.getInt("ISSOFTDELETED");

				selected++;
				loadRecordIntoDW(dataWarehouseConnection, oTestSuite);

				startFetch = System.currentTimeMillis();
			}
			fetchTime += System.currentTimeMillis() - startFetch;
		}
		catch (SQLException e)
		{
			//catch exception that may occur during try, log, and record failure
			logger.error(e.getMessage(), e);
			// A SQL error stops the loop; rows already written stay in the table and the build is
			// reported as failed.
			succeeded = false;
		}
		finally
		{
			// Statistics are refreshed for D_TESTSUITE even after a failed load; a
			// TeamRepositoryException here is only logged and leaves succeeded unchanged.
			try {
	            dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_TESTSUITE");
            } catch (TeamRepositoryException e) {
            	logger.error(e.getMessage(), e);
            }
			try
			{
				if (r != null){
					r.close();
				}
				if (s != null){
					s.close();
				}
				closeStatements();
			}
			catch (SQLException e)
			{
				//closing failed, record failure
				succeeded = false;
				// The inner finally below still runs, so counts, timings and a finished status of
				// false are logged before this return takes effect.
				return false;
			}
			finally
			{
				//log record counters
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);

				totalTime = System.currentTimeMillis() - startTime;
				//log timing results as well as build finish
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	/**
	 * Built once per execute and reused for every row, with parameters rebound each time.
	 */
	private void prepareStatements(Connection conn) throws SQLException
	{
		StringBuilder recExistsSb = new StringBuilder();
		StringBuilder insDWSb = new StringBuilder();
		StringBuilder updateDWSb = new StringBuilder();

		recExistsSb.append("SELECT TESTSUITE_ID  ").
		append("FROM ").
		append(dwSchemaName).
		append(".D_TESTSUITE WHERE TESTSUITE_ID= ? ");

		insDWSb.append("INSERT INTO ").
		append(dwSchemaName).
		append(".D_TESTSUITE (").
		append(" TESTSUITE_ID, NAME ").
		append(",TYPE_NAME, ISSOFTDELETED ").
		append(") VALUES (?, ? ,?, ?)");

		updateDWSb.append("UPDATE ").
		append(dwSchemaName).
		append(".D_TESTSUITE ").
		append(" SET NAME = ? ").
		append(", TYPE_NAME= ?").
		append(", ISSOFTDELETED=?").
		append(" WHERE TESTSUITE_ID=? ");

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException
	{
		ETLUtil.closeStatement(recExistsStmt); 
		ETLUtil.closeStatement(insertRecordStmt); 
		ETLUtil.closeStatement(updateRecordStmt);
	}

	/**
	 * Any row returned by the id probe means update, otherwise insert. Lookup time is recorded
	 * before branching so write time goes only to timeInserting or timeUpdating, and the result
	 * set is closed even if the write throws.
	 */
	private void loadRecordIntoDW(Connection conn,TestSuite record) throws SQLException
	{
		PreparedStatement s = recExistsStmt;
		ResultSet r = null;
		//track time spent looking up records
		long lookupStart = System.currentTimeMillis();
		try
		{
			s.setInt(1, record.testSuiteId);
			r = s.executeQuery();
			if(r.next())
			{
				//increase record lookup time 
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				updateRecord(conn, record);
			}
			else
			{
				//increase record lookup time
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				insertRecord(conn, record);
			}

		}
		finally
		{
			//close results
			if (r != null){
				r.close();
			}
		}
	}

	private void insertRecord(Connection dw,TestSuite record) throws SQLException
	{
		PreparedStatement s = insertRecordStmt;
		// Parameter positions follow the column list order of the insert: id, name, type name,
		// soft-delete flag.
		s.setInt(1, record.testSuiteId);
		s.setString(2, record.name);
		s.setString(3, record.typeName);
		s.setInt(4, record.isSoftDelete);

		//track time inserting
		long insertStart = System.currentTimeMillis();

		// inserted is only incremented after execute returns, so a failing insert is not counted.
		s.execute();

		//increase counter for number of records inserted
		inserted++;

		//increase insertion time
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	private void updateRecord(Connection dw,TestSuite record) throws SQLException
	{
		PreparedStatement s = updateRecordStmt;
		s.setString(1, record.name);
		s.setString(2, record.typeName);
		s.setInt(3, record.isSoftDelete);
		// Id is bound last because it is the fourth placeholder, in the WHERE clause.
		s.setInt(4, record.testSuiteId);

		//track time spent updating
		long updateStart = System.currentTimeMillis();

		s.execute();

		//increase counter for number of records updated
		updated++;

		//increase update timer
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	private class TestSuite 
	{
		public int testSuiteId;
		public String name;
		public String typeName;
		public int    isSoftDelete = 0;
		
		public void resetAll()
		{
			// Each field is overwritten from the result set right after this call in execute, so
			// these reset values never reach the table.
			testSuiteId  = -1;
			name         = null;
			typeName     = null;
			isSoftDelete = 0;
		}
	}
}
