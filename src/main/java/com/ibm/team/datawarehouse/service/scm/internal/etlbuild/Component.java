/*
 * Copies components from the data-mart Component source into the ODS COMPONENT table, matching
 * rows by EXTERNAL_KEY2. execute prepares four statements into fields and reads the rows changed
 * since the given point. It passes each row to processRecord, which looks up the item id and calls
 * insertRecord for a new key or updateRecord for an existing one. Counts and timings are fields
 * that these methods share; they are logged at the end and never reset between calls. Whatever the
 * outcome, table statistics are refreshed and the statements closed.
 */
package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class Component {
	
	/**
	 * selected counts every source row, and every row is written, so after a run that completes
	 * selected equals inserted plus updated.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	/**
	 * timeLookingUp sums the key lookup and max-id query times; fetchTime sums the source query
	 * and each cursor advance.
	 */
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * These are set by execute and reused for every row; the private helpers rely on them being
	 * prepared first.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	/**
	 * Returns true when all rows are written and the statements close. Returns false on any
	 * exception, a close failure or a null connection; in the null case nothing is read.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		if (dataWarehouseConnection != null && rds != null) {
			// The vendor test ignores case, and only Oracle uses the three-argument item id read.
			boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
			Statement s = null;
			XdcResultSet r = null;
			try {
				// Optimize search of the record to be processed. It could be initialized inline, but then it would need
				// to be re-created at every execution of the query.
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"COMPONENT_ID\" FROM \"%s\".\"COMPONENT\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName));
				
				// Optimize search for the generation of the new primary key of the ODS.
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"COMPONENT_ID\") FROM \"%s\".\"COMPONENT\"", ODSSchemaName));
				
				// The parameter order is item id, timestamp, name, source id and then the new key,
				// matching how insertRecord binds them.
				insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"COMPONENT\" (", ODSSchemaName) +
						"\"EXTERNAL_KEY2\", " +
						"\"REC_DATETIME\", " +
						"\"NAME\", " +
						"\"SOURCE_ID\", " +
						"\"COMPONENT_ID\"" +
					") VALUES (?, ?, ?, ?, ?)");
				// The key comes last, so updateRecord binds COMPONENT_ID at index 5.
				updateStatement = dataWarehouseConnection.prepareStatement(String.format("UPDATE \"%s\".\"COMPONENT\" ", ODSSchemaName) +
						"SET \"EXTERNAL_KEY2\" = ?, " +
						"\"REC_DATETIME\" = ?, " +
						"\"NAME\" = ?, " +
						"\"SOURCE_ID\" = ? " +
					"WHERE \"COMPONENT_ID\" = ?");
				
				s = rds.createStatement();
				long startFetch = System.currentTimeMillis();
				// Perform the query on the RDS, restricted to records modified since the given point.
				r = new XdcResultSet(s.executeQuery(String.format("SELECT	contextId, itemId, modified, name, DATASOURCE_ID FROM %s.Component where modifiedsince=%s", dataMartSchemaName, modifiedSince)));
				fetchTime += (System.currentTimeMillis() - startFetch);
				// next is timed on its own so that cursor advances count toward fetchTime.
				while (true) {
					startFetch = System.currentTimeMillis();
					boolean notDone = r.next();
					fetchTime += (System.currentTimeMillis() - startFetch);
					if (!notDone) {
						break;
					}
					selected++;
					// Fetch all the columns that are needed.
					String contextId = r.getString(1);
					java.lang.String itemId = oracle ? r.getItemId(2,40,' ') : r.getItemId(2);
					java.sql.Timestamp modified = r.getTimestamp(3);
					String name = r.getString(4);
					String dataSourceId = r.getString(5);
					// Every row read is written; there is no filter step before processRecord.
					processRecord(contextId, itemId, modified, name, dataSourceId);
				}
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;
			} finally {
				// The statistics refresh runs on success and failure alike; its error is only
				// logged.
				try {
					dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "COMPONENT");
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
					// A close failure makes the call return false, overriding an earlier true, and
					// skips the logs below.
					return false;
				}
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return false;
	}
	
	
	/**
	 * A lookup result of -1 means no COMPONENT row has this item id as EXTERNAL_KEY2, so the row
	 * is inserted; otherwise the first matching id is updated.
	 */
	private void processRecord(String contextId, java.lang.String itemId, java.sql.Timestamp modified, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, itemId);
			r = processStatement.executeQuery();
			long componentId = -1l;
			if(r.next()) {
				componentId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			if (componentId == -1l) {
				insertRecord(contextId, itemId, modified, name, dataSourceId);
			} else {
				updateRecord(componentId, contextId, itemId, modified, name, dataSourceId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}


	/**
	 * The new id is MAX plus one: MAX 7 gives 8. An empty table gives NULL, which getLong reads as
	 * 0, so the first id is 1.
	 */
	private void insertRecord(String contextId, java.lang.String itemId, java.sql.Timestamp modified, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long componentId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if(r.next()) {
				componentId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
		insertStatement.setString(1, itemId);
		insertStatement.setTimestamp(2, modified);
		insertStatement.setString(3, name);
		insertStatement.setString(4, dataSourceId);
		insertStatement.setLong(5, componentId + 1);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}


	/**
	 * Rewrites the columns of the row with this componentId. EXTERNAL_KEY2 is set to the same item
	 * id that found the row, so the lookup key does not change.
	 */
	private void updateRecord(long componentId, String contextId, java.lang.String itemId, java.sql.Timestamp modified, String name, String dataSourceId ) throws SQLException {
		updateStatement.setString(1, itemId);
		updateStatement.setTimestamp(2, modified);
		updateStatement.setString(3, name);
		updateStatement.setString(4, dataSourceId);
		updateStatement.setLong(5, componentId);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}


	/**
	 * Null entries are skipped, such as statements left unprepared because an earlier prepare
	 * threw.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
	
}
