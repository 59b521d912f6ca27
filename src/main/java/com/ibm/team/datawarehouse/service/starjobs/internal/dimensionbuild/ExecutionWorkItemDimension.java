/*
 * Copies every row of the ODS join of EXECUTION_WORKITEM with EXECWORKITEM_CLASSIFICATION into the
 * warehouse table D_EXECUTION_WORKITEM, updating rows whose EXECWORKITEM_ID already exists there
 * and inserting the rest. execute runs the source query, prepares three statements once through
 * prepareStatements, then fills one reused ExecResult per row and hands it to loadRecordIntoDW,
 * which looks the id up and calls updateRecord or insertRecord. Row counters and millisecond
 * timers are instance fields that these methods add to and that execute logs at the end.
 * dwSchemaName must be set before prepareStatements runs, and closeStatements runs in execute's
 * finally block.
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
 * Builds the D_EXECUTION_WORKITEM dimension. The info from EXECUTION_WORKITEM and EXECWORKITEM_CLASSIFICATION is
 * inserted into or updated in D_EXECUTION_WORKITEM.
 */
public class ExecutionWorkItemDimension implements IStarETLBuild {
	/**
	 * Prepared once per execute call against dwSchemaName and reused for every source row.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	/**
	 * Row counts for the summary log: each selected row adds one to updated or inserted, but only
	 * after its write returns without throwing.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Millisecond totals summed across rows; apart from totalTime, which is assigned, these fields
	 * are only added to and never reset in this class.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		// Must be stored before prepareStatements, which builds all three statements' SQL from
		// this field.
		this.dwSchemaName = dwSchemaName;
		// A single holder reused for every row; resetAll clears it first so no value carries over
		// from the previous row.
		ExecResult obj = new ExecResult();
		try {
			s = dataWarehouseConnection.createStatement();
			StringBuilder sb = new StringBuilder("SELECT EW.EXECWORKITEM_ID, EW.NAME, EC.NAME AS TYPE_NAME, ");
			sb.append("ISSOFTDELETED FROM ");
			sb.append(odsSchemaName);
			sb.append(".EXECUTION_WORKITEM EW ");
			sb.append("JOIN ");
			sb.append(odsSchemaName);
			sb.append(".EXECWORKITEM_CLASSIFICATION EC ");
			// An inner join, so an execution work item whose class id has no classification row is
			// never selected and never reaches the dimension.
			sb.append("ON EW.EXECWORKIT_CLASS_ID=EC.EXECWORKIT_CLASS_ID");
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(sb.toString());
			// fetchTime covers running the query here plus every r.next() call in the loop.
			fetchTime += System.currentTimeMillis() - startFetch;
			// Prepared only after the source query has run, so if that query throws, the statement
			// fields are still unassigned when closeStatements runs.
			prepareStatements(dataWarehouseConnection);
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				obj.resetAll();
				obj.execWorkitemId = r.getInt("EXECWORKITEM_ID");
				obj.name = r.getString("NAME");
				obj.typeName = r.getString("TYPE_NAME");
				obj.isSoftDeleted = r.getInt("ISSOFTDELETED");
				selected++;
				// Each row is written as soon as it is read: one lookup, then one insert or update
				// per row.
				loadRecordIntoDW(dataWarehouseConnection, obj);
			}
		} catch (SQLException e) {
			// Returning false here still runs the finally block, so statistics, closing and the
			// summary logs happen on failure too.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			try {
				// Runs whether or not the load succeeded; a failure here is only logged and does
				// not change the returned result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_EXECUTION_WORKITEM");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// A failed close makes execute return false; the inner finally still writes the
				// counts and times.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		// Reached only after the loop ends and every close succeeds.
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder recExistsSb = new StringBuilder("SELECT EXECWORKITEM_ID ");
		recExistsSb.append(" FROM ");
		recExistsSb.append(dwSchemaName);
		recExistsSb.append(".D_EXECUTION_WORKITEM WHERE EXECWORKITEM_ID= ? ");
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
		insDWSb.append(dwSchemaName);
		insDWSb.append(".D_EXECUTION_WORKITEM (");
		insDWSb.append("EXECWORKITEM_ID, NAME, TYPE_NAME, ISSOFTDELETED ");
		insDWSb.append(") VALUES (?, ?, ?, ?)");
		StringBuilder updateDWSb = new StringBuilder("UPDATE ");
		updateDWSb.append(dwSchemaName);
		updateDWSb.append(".D_EXECUTION_WORKITEM ");
		updateDWSb.append("SET NAME = ?, ");
		updateDWSb.append("TYPE_NAME= ?, ISSOFTDELETED=? ");
		updateDWSb.append("WHERE EXECWORKITEM_ID=? ");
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
	 * Upserts by key: runs the existence query for the id and only checks whether any row comes
	 * back, e.g. id 42 already present goes to updateRecord, absent goes to insertRecord. Lookup
	 * time is taken before the write so it is not counted inside insert or update time.
	 */
	private void loadRecordIntoDW(Connection conn, ExecResult record) throws SQLException {
		PreparedStatement s = recExistsStmt;
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			s.setInt(1, record.execWorkitemId);
			r = s.executeQuery();
			if (r.next()) {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				updateRecord(conn, record);
			} else {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				insertRecord(conn, record);
			}
		} finally {
			// Releases the lookup cursor even when the write throws.
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Parameters follow the INSERT column order: id, name, type name, soft-delete flag.
	 */
	private void insertRecord(Connection dw, ExecResult record) throws SQLException {
		PreparedStatement s = insertRecordStmt;
		s.setInt(1, record.execWorkitemId);
		s.setString(2, record.name);
		s.setString(3, record.typeName);
		s.setInt(4, record.isSoftDeleted);
		long insertStart = System.currentTimeMillis();
		s.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	private void updateRecord(Connection dw, ExecResult record) throws SQLException {
		PreparedStatement s = updateRecordStmt;
		s.setString(1, record.name);
		s.setString(2, record.typeName);
		s.setInt(3, record.isSoftDeleted);
		// The id is bound last because it is the WHERE placeholder, the fourth after the three SET
		// values.
		s.setInt(4, record.execWorkitemId);
		long updateStart = System.currentTimeMillis();
		s.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	/**
	 * Mutable per-row holder; an id of -1 and a flag of 0 are the cleared state that resetAll
	 * restores.
	 */
	private class ExecResult {
		public int execWorkitemId = -1;
		public String name;
		public String typeName;
		public int isSoftDeleted = 0;

		public void resetAll() {
			execWorkitemId = -1;
			name = null;
			typeName = null;
			isSoftDeleted = 0;
		}
	}
}
