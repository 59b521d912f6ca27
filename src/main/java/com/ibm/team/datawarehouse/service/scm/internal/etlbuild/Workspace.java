/*
 * Copies workspace rows that are flagged as streams from a data mart query on the RDS connection
 * into the ODS FILE_STREAM table, then runs the stream star build over that table. execute
 * prepares four statements into fields and reads the source rows. For each stream row it resolves
 * the project id and passes the row to processRecord. processRecord looks up an existing row by
 * EXTERNAL_KEY2 and calls either insertRecord or updateRecord. The helpers depend on execute
 * having prepared the statements first. Counters and timings are instance fields that are never
 * reset, so repeated runs on one instance add to them.
 */
package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.StreamStar;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class Workspace {
	
	/**
	 * selected counts every source row read, including those later counted in ignored. The time
	 * fields hold elapsed milliseconds.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * Set by execute and used by the private helpers; they stay null until execute runs, and the
	 * helpers would then fail.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	/**
	 * Returns true only when every row and the star build finish and closing succeeds. It returns
	 * false when either connection is null, when any exception is thrown, or when closing fails.
	 * dbVendor must not be null, because it is compared before the try block.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		if (dataWarehouseConnection != null && rds != null) {
			// On Oracle the four item id columns are read through the three-argument getItemId
			// overload with 40 and a space; other vendors use the one-argument form.
			boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
			Statement s = null;
			XdcResultSet r = null;
			try {
				// Optimize search of the record to be processed. It could be initialized inline, but then it would need
				// to be re-created at every execution of the query.
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"FILE_STREAM_ID\" FROM \"%s\".\"FILE_STREAM\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName));
				
				// Optimize search for the generation of the new primary key of the ODS.
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"FILE_STREAM_ID\") FROM \"%s\".\"FILE_STREAM\"", ODSSchemaName));
				
				insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"FILE_STREAM\" (", ODSSchemaName) +
						"\"NAME\", " +
						"\"EXTERNAL_KEY2\", " +
						"\"REC_DATETIME\", " +
						"\"SOURCE_ID\", " +
						"\"PROJECT_ID\", " +
						"\"ISSOFTDELETED\", " +
						"\"FILE_STREAM_ID\"" +
					") VALUES (?, ?, ?, ?, ?, ?, ?)");
				updateStatement = dataWarehouseConnection.prepareStatement(String.format("UPDATE \"%s\".\"FILE_STREAM\" ", ODSSchemaName) +
						"SET \"NAME\" = ?, " +
						"\"EXTERNAL_KEY2\" = ?, " +
						"\"REC_DATETIME\" = ?, " +
						"\"SOURCE_ID\" = ?, " +
						"\"PROJECT_ID\" = ?, " +
						"\"ISSOFTDELETED\" = ? " +
					"WHERE \"FILE_STREAM_ID\" = ?");
				
				s = rds.createStatement();
				long startFetch = System.currentTimeMillis();
				// Perform the query on the RDS.
				r = new XdcResultSet(s.executeQuery(String.format("SELECT contextId, name, projectAreaItemId, itemId, contributorItemId, teamAreaItemId, stream, collectData, modified, description, DATASOURCE_ID FROM %s.Workspace WHERE modifiedsince=%s", dataMartSchemaName, modifiedSince)));
				fetchTime += (System.currentTimeMillis() - startFetch);
				// Each call to next is timed on its own, so fetchTime excludes the lookup and
				// write time spent inside the loop.
				while (true) {
					startFetch = System.currentTimeMillis();
					boolean notDone = r.next();
					fetchTime += (System.currentTimeMillis() - startFetch);
					if (!notDone) {
						break;
					}
					
					selected++;
					// Fetch all the columns.
					String contextId = r.getString(1);
					String name = r.getString(2);
					java.lang.String projectAreaItemId = oracle ? r.getItemId(3,40,' ') : r.getItemId(3);
					java.lang.String itemId = oracle ? r.getItemId(4,40,' ') : r.getItemId(4);
					java.lang.String contributorItemId = oracle ? r.getItemId(5,40,' ') : r.getItemId(5);
					java.lang.String teamAreaItemId = oracle ? r.getItemId(6,40,' ') : r.getItemId(6);
					boolean stream = r.getBoolean(7);
					
					// Non-stream rows are counted and dropped before their remaining columns are
					// read.
					if (!stream) {
						// Skip insertion into file_stream
						ignored++;
						continue;
					}
					
					boolean collectData = r.getBoolean(8);
					java.sql.Timestamp modified = r.getTimestamp(9);
					String description = r.getString(10);
					String dataSourceId = r.getString(11);
					
					long lookupStart = System.currentTimeMillis();
					// One project lookup runs per stream row, and its time is added to
					// timeLookingUp.
					long projectId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
					timeLookingUp += (System.currentTimeMillis() - lookupStart);

					processRecord(name, itemId, modified, dataSourceId, projectId, collectData);
				}

				// The star build runs only after all rows are written. An exception from it is
				// caught below and makes execute return false.
				StreamStar star = new StreamStar();
				star.execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, dbVendor, dwService);
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;
			} finally {
				// Statistics are refreshed whether the run succeeded or failed. A failure here is
				// only logged and does not change the result.
				try {
					dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "FILE_STREAM");
				} catch (TeamRepositoryException e1) {
					logger.error(e1.getMessage(), e1);
				}
				try {
					if (r != null) {
						r.close();
					}
					if (s != null) {
						s.close();
					}
					closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
				} catch (Exception e) {
					// Returning from finally replaces any earlier return value and skips all the
					// logging below.
					return false;
				}
				// These logs run only if closing succeeded. succeeded is false when the catch
				// block ran.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return false;
	}
	
	
	/**
	 * Uses the first matching FILE_STREAM_ID if several rows share the item id. -1 marks "not
	 * found", so an existing row whose id is -1 would be inserted again rather than updated.
	 */
	private void processRecord(String name, java.lang.String itemId, java.sql.Timestamp modified, String dataSourceId, long projectId, boolean collectData) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, itemId);
			r = processStatement.executeQuery();
			long streamId = -1l;
			if(r.next()) {
				streamId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			if (streamId == -1l) {
				insertRecord(name, itemId, modified, dataSourceId, projectId, collectData);
			} else {
				updateRecord(streamId, name, itemId, modified, dataSourceId, projectId, collectData);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}


	/**
	 * The new key is the current maximum plus one. For example, a maximum of 41 gives 42. On an
	 * empty table MAX yields SQL NULL, getLong returns 0, and the first key is 1. The max query's
	 * time counts as lookup time, not insert time.
	 */
	private void insertRecord(String name, java.lang.String itemId, java.sql.Timestamp modified, String dataSourceId, long projectId, boolean collectData) throws SQLException {
		ResultSet r = null;
		long streamId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if(r.next()) {
				streamId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
		insertStatement.setString(1, name);
		insertStatement.setString(2, itemId);
		insertStatement.setTimestamp(3, modified);
		insertStatement.setString(4, dataSourceId);
		insertStatement.setLong(5, projectId);
		// ISSOFTDELETED stores the negation of collectData: a workspace that collects data is
		// written as not soft-deleted.
		insertStatement.setBoolean(6, !collectData);
		insertStatement.setLong(7, streamId + 1);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}


	/**
	 * Rewrites every column of the row found by fileID, EXTERNAL_KEY2 included, with the item id
	 * used to find it.
	 */
	private void updateRecord(long fileID, String name, java.lang.String itemId, java.sql.Timestamp modified, String dataSourceId, long projectId, boolean collectData ) throws SQLException {
		updateStatement.setString(1, name);
		updateStatement.setString(2, itemId);
		updateStatement.setTimestamp(3, modified);
		updateStatement.setString(4, dataSourceId);
		updateStatement.setLong(5, projectId);
		updateStatement.setBoolean(6, !collectData);
		updateStatement.setLong(7, fileID);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	
	/**
	 * Closes each non-null statement in order. An exception from one close stops the loop, and the
	 * later statements stay open.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}

}
