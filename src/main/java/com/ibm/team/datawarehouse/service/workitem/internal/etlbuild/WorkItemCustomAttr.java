/*
 * Copies changed work-item custom attribute values from the data mart's CustomAttr view into
 * per-type tables in the CALM schema, one table for each supported value type. execute prepares a
 * select, an insert and an update statement for each destination table, then streams the source
 * rows. For each row it maps the type to a table and reads the matching value column, then passes
 * the record to processRecord. processRecord checks for an existing row by NAME and REQUEST_ID and
 * then calls updateRecord or insertRecord. The three statement maps are filled at the start of
 * execute and must exist before processRecord runs; counters and timings are written as rows go
 * and logged at the end.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class WorkItemCustomAttr {

	/**
	 * Maps the source type column value to its destination table. The eight table names are
	 * distinct, so each statement map below ends with eight entries. A row whose type is not a key
	 * here is counted as ignored.
	 */
	private static final Map<String, String> CUSTOM_ATTRIBUTES_TABLES = new HashMap<String, String>();
	static {
		CUSTOM_ATTRIBUTES_TABLES.put("integerValue", "REQUEST_INT_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("longValue", "REQUEST_LONG_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("booleanValue", "REQUEST_BOOL_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("smallStringValue", "REQUEST_STRING_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("mediumStringValue", "REQUEST_STRING_M_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("largeStringValue", "REQUEST_STRING_L_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("timestampValue", "REQUEST_TIMESTAMP_EXT");
		CUSTOM_ATTRIBUTES_TABLES.put("decimalValue", "REQUEST_DECIMAL_EXT");
	}

	/**
	 * Row counters and millisecond timings for the summary log; execute never resets them, so they
	 * add up if it runs more than once on one instance.
	 */
	private long inserted;
	private long updated;
	private long ignored;
	private long selected;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Keyed by destination table name and built anew on each execute; the record helpers look
	 * statements up here.
	 */
	private Map<String, PreparedStatement> insertStatement;
	private Map<String, PreparedStatement> updateStatement;
	private Map<String, PreparedStatement> processStatement;

	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}
		final boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;

		insertStatement = new HashMap<String, PreparedStatement>();
		updateStatement = new HashMap<String, PreparedStatement>();
		processStatement = new HashMap<String, PreparedStatement>();
		try {
			for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
				// String tables carry an extra NUM_VAL column. For REQUEST_STRING_EXT the insert
				// takes four parameters (REQUEST_ID, VAL, NUM_VAL, NAME) and the update sets VAL
				// and NUM_VAL. For REQUEST_INT_EXT the insert takes three and the update sets only
				// VAL.
				boolean isString = destTable.contains("_STRING_");
				processStatement.put(destTable, dataWarehouseConnection.prepareStatement(String.format(
						"SELECT \"REQUEST_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?", CALMSchemaName, destTable)));
				insertStatement.put(destTable, dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("INSERT INTO \"%s\".\"%s\" (", CALMSchemaName, destTable))
						.append("\"REQUEST_ID\", ").
						append("\"VAL\", ").
						append(isString ? "\"NUM_VAL\", " : "").
						append("\"NAME\"").
						append(") VALUES (?, ?, ?").
						append(isString ? ", ?" : "").
						append(")").toString()));
				updateStatement.put(destTable, dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("UPDATE \"%s\".\"%s\" ", CALMSchemaName, destTable)).
						append("SET \"VAL\" = ? ").
						append(isString ? ", \"NUM_VAL\" = ? " : "").
						append("WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?").toString()));
			}
			s = rds.createStatement();

			long startFetch = System.currentTimeMillis();
			// modifiedSince is written into the query text as given, and rows from archived
			// project areas are filtered out. The positions in this select list are the indexes
			// read below, e.g. 6 is doubleValue and 13 is DATASOURCE_ID.
			final ResultSet r1 = s.executeQuery(String.format("SELECT name, itemId, type, booleanValue, decimalValue, doubleValue, integerValue, longValue, timestampValue, smallStringValue, mediumStringValue, largeStringValue, DATASOURCE_ID FROM %s.CustomAttr where modifiedsince=%s and projectAreaArchived=false",
					dataMartSchemaName, modifiedSince));

			r = new XdcResultSet(r1);
			// fetchTime covers both this query and every call to next in the loop.
			fetchTime += System.currentTimeMillis() - startFetch;

			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}

				selected++;

				// The name is checked on the underlying result set before the wrapper reads it;
				// null or empty names are counted as ignored and never written.
				String rawName = r1.getString(1);
				if (rawName == null || rawName.length() == 0) {
					ignored++;
					continue;
				}
				String name = r.getString(1);
				String itemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				String type = r.getString(3);

				String destTable = CUSTOM_ATTRIBUTES_TABLES.get(type);
				if (destTable == null) {
					// Ignore this unsupported attribute type
					ignored++;
					continue;
				}

				// This lookup is not counted in timeLookingUp, which only measures the existence
				// check in processRecord.
				int requestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, itemId);

				Object value1;
				Object value2;
				// Picks the value column for the type. A smallStringValue row stores column 10 as
				// VAL and column 6 (doubleValue) as NUM_VAL, while a decimalValue row reads column
				// 5 and leaves value2 null. A null value2 is what selects the non-string parameter
				// layout in insertRecord and updateRecord.
				if (type.equals("booleanValue")) {
					value1 = r.getBoolean(4);
					value2 = null;
				} else if (type.equals("decimalValue")) {
					value1 = r.getDouble(5);
					value2 = null;
				} else if (type.equals("integerValue")) {
					value1 = r.getInt(7);
					value2 = null;
				} else if (type.equals("longValue")) {
					value1 = r.getLong(8);
					value2 = null;
				} else if (type.equals("timestampValue")) {
					value1 = r.getTimestamp(9);
					value2 = null;
				} else if (type.equals("smallStringValue")) {
					value1 = r.getString(10);
					value2 = r.getDouble(6);
				} else if (type.equals("mediumStringValue")) {
					value1 = r.getString(11);
					value2 = r.getDouble(6);
				} else if (type.equals("largeStringValue")) {
					value1 = r.getString(12);
					value2 = r.getDouble(6);
				} else {
					ignored++;
					continue;
				}

				processRecord(destTable, name, value1, value2, requestId);
			}
		} catch (Exception e) {
			// Any failure stops processing the remaining rows and marks the run failed; the
			// finally block still runs.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Statistics are refreshed for all eight tables even when the run failed; a
				// TeamRepositoryException here is only logged and leaves succeeded unchanged.
				for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
					dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, destTable);
				}
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			try {
				// Any exception while closing returns false at once, skipping the summary logs
				// below.
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				if (processStatement != null) {
					for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
						processStatement.get(destTable).close();
					}
				}
				if (updateStatement != null) {
					for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
						updateStatement.get(destTable).close();
					}
				}
				if (insertStatement != null) {
					for (String destTable : CUSTOM_ATTRIBUTES_TABLES.values()) {
						insertStatement.get(destTable).close();
					}
				}
			} catch (Exception e) {
				succeeded = false;
				return succeeded;
			}
			// Each selected row is ignored, inserted or updated, so when the loop ends normally
			// selected equals inserted + updated + ignored.
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);

		}
		return succeeded;
	}

	/**
	 * Runs the existence query for this NAME and REQUEST_ID in destTable: a returned row means
	 * update, none means insert. Lookup time is added before branching so it excludes the write.
	 * SQLExceptions propagate to execute, which fails the run.
	 */
	private void processRecord(String destTable, String name, Object value1, Object value2, int requestId) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			PreparedStatement statement = processStatement.get(destTable);
			statement.setString(1, name);
			statement.setInt(2, requestId);
			r = statement.executeQuery();
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				updateRecord(destTable, requestId, name, value1, value2);
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				insertRecord(destTable, requestId, name, value1, value2);
			}
		} finally {
			if (r != null)
				r.close();
		}
	}

	/**
	 * Binds in the order the insert text was built: REQUEST_ID, VAL, then either NAME alone or
	 * NUM_VAL and NAME when value2 is present.
	 */
	private void insertRecord(String destTable, int requestId, String name, Object value1, Object value2) throws SQLException {
		PreparedStatement statement = insertStatement.get(destTable);
		statement.setInt(1, requestId);
		statement.setObject(2, value1);
		if (value2 == null) {
			statement.setString(3, name);
		} else {
			statement.setObject(3, value2);
			statement.setString(4, name);
		}
		long insertStart = System.currentTimeMillis();
		statement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	/**
	 * Binds VAL (and NUM_VAL when value2 is present) before the WHERE parameters NAME and
	 * REQUEST_ID, matching the update text built in execute.
	 */
	private void updateRecord(String destTable, int requestId, String name, Object value1, Object value2) throws SQLException {
		PreparedStatement statement = updateStatement.get(destTable);
		statement.setObject(1, value1);
		if (value2 == null) {
			statement.setString(2, name);
			statement.setInt(3, requestId);
		} else {
			statement.setObject(2, value2);
			statement.setString(3, name);
			statement.setInt(4, requestId);
		}

		long updateStart = System.currentTimeMillis();
		statement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

}
