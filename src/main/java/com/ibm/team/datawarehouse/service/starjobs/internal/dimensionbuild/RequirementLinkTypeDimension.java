/*
 * Copies requirement link types from the ODS REQUIREMENT_LINK_TYPE table into the warehouse
 * D_LINK_TYPE table, updating rows whose id already exists and inserting the rest. execute reads
 * every source row into one reused holder and hands it to loadRecordIntoDW, which looks up the id
 * and then calls updateRecord or insertRecord. The three prepared statements are fields built once
 * by prepareStatements and closed in execute's finally block, so they must be prepared before any
 * row is loaded. The counters and timers are never reset, so they add up over every execute call
 * on the same instance and are logged at the end.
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

public class RequirementLinkTypeDimension implements IStarETLBuild
{

	/**
	 * Row counts: selected counts source rows read, updated and inserted count warehouse writes.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Elapsed milliseconds, measured with System.currentTimeMillis around each step.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * Prepared once and reused for every row; these stay null until prepareStatements runs.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		boolean success = true;
		Statement selectStmt = null;
		ResultSet rs = null;
		// Kept in a field because prepareStatements reads it to build the warehouse SQL.
		this.dwSchemaName = dwSchemaName;
		// A single holder serves every row; resetAll clears it first so no value from the previous
		// row carries over.
		RequirementCollection row = new RequirementCollection();

		try
		{
			selectStmt = dataWarehouseConnection.createStatement();

			StringBuilder odsSb = new StringBuilder("SELECT LINK_TYPE_ID, NAME, ISSOFTDELETED FROM ");
			odsSb.append(odsSchemaName);
			odsSb.append(".REQUIREMENT_LINK_TYPE");

			String sql = odsSb.toString();

			long startFetch = System.currentTimeMillis();
			rs = selectStmt.executeQuery(sql);
			// fetchTime adds up the initial query plus each rs.next call below.
			fetchTime += System.currentTimeMillis() - startFetch;

			prepareStatements(dataWarehouseConnection);

			// Each rs.next is timed on its own, so time spent writing a row is not counted as
			// fetch time.
			while (true)
			{
				startFetch = System.currentTimeMillis();
				boolean isRow = rs.next();
				fetchTime += System.currentTimeMillis() - startFetch;

				if (isRow)
				{
					row.resetAll();
					row.linkTypeId = rs.getInt("LINK_TYPE_ID");
					row.name = ETLUtil.convertToCamelCase(rs.getString("NAME"));
					row.isSoftDeleted = rs.getInt("ISSOFTDELETED");

					selected++;
					// An SQLException from the lookup or a write leaves the loop at once and is
					// caught below, setting success to false; rows already written stay as they
					// are.
					loadRecordIntoDW(dataWarehouseConnection, row);
				}
				else
				{
					break;
				}
			}

		}
		catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
			success = false;
		}
		finally
		{
			try
			{
				// Statistics are refreshed even after a failure; a TeamRepositoryException here is
				// only logged and leaves success unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_LINK_TYPE");
			}
			catch (TeamRepositoryException e)
			{
				logger.error(e.getMessage(), e);
			}

			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (selectStmt != null)
				{
					selectStmt.close();
				}

				closeStatements();
			}
			catch (SQLException e)
			{
				success = false;
				// A failure while closing returns false, though the inner finally still logs the
				// counts and times.
				return false;
			}
			finally
			{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
			}
		}
		return success;
	}

	private void prepareStatements(Connection conn) throws SQLException
	{
		StringBuilder recExistsSb = new StringBuilder("SELECT LINK_TYPE_ID  FROM ");
		recExistsSb.append(dwSchemaName);
		recExistsSb.append(".D_LINK_TYPE WHERE LINK_TYPE_ID = ? ");

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
		insDWSb.append(dwSchemaName);
		insDWSb.append(".D_LINK_TYPE (");
		insDWSb.append("LINK_TYPE_ID, ");
		insDWSb.append("NAME, ");
		insDWSb.append("ISSOFTDELETED ");
		insDWSb.append(") VALUES (?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder("UPDATE ");
		updateDWSb.append(dwSchemaName);
		updateDWSb.append(".D_LINK_TYPE ");
		updateDWSb.append("SET ");
		updateDWSb.append("NAME = ?, ");
		updateDWSb.append("ISSOFTDELETED=? ");
		updateDWSb.append("WHERE LINK_TYPE_ID=? ");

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

	private void loadRecordIntoDW(Connection conn, RequirementCollection row) throws SQLException
	{
		// One row returned means the id is already in D_LINK_TYPE, so it is updated; no row means
		// it is inserted. The lookup time is recorded before the write starts.
		PreparedStatement pStmt = recExistsStmt;
		ResultSet rs = null;
		long startTime = System.currentTimeMillis();
		try
		{
			int paramIdx = 1;
			pStmt.setInt(paramIdx++, row.linkTypeId);
			rs = pStmt.executeQuery();
			if (rs.next())
			{
				timeLookingUp += System.currentTimeMillis() - startTime;
				updateRecord(conn, row);
			}
			else
			{
				timeLookingUp += System.currentTimeMillis() - startTime;
				insertRecord(conn, row);
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

	private void insertRecord(Connection dw, RequirementCollection row) throws SQLException
	{
		PreparedStatement pStmt = insertRecordStmt;
		int paramIdx = 1;
		pStmt.setInt(paramIdx++, row.linkTypeId);
		pStmt.setString(paramIdx++, row.name);
		pStmt.setInt(paramIdx++, row.isSoftDeleted);

		long startTime = System.currentTimeMillis();
		pStmt.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - startTime;
	}

	private void updateRecord(Connection dw, RequirementCollection row) throws SQLException
	{
		PreparedStatement pStmt = updateRecordStmt;
		int paramIdx = 1;
		// Parameters follow the UPDATE text: name, then the soft-delete flag, then the id for the
		// WHERE clause, an order that differs from the insert.
		pStmt.setString(paramIdx++, row.name);
		pStmt.setInt(paramIdx++, row.isSoftDeleted);
		pStmt.setInt(paramIdx++, row.linkTypeId);

		long startTime = System.currentTimeMillis();
		pStmt.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - startTime;
	}

	/**
	 * Mutable holder for one source row; linkTypeId -1 and a null name mark a cleared holder.
	 */
	private class RequirementCollection
	{
		public int isSoftDeleted = 0;
		public int linkTypeId = -1;
		public String name;

		public void resetAll()
		{
			linkTypeId = -1;
			name = null;
			isSoftDeleted = 0;
		}

	}

}
