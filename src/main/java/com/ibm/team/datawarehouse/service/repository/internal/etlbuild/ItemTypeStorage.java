/*
 * Copies per-item-type storage figures from the data-mart ItemFootprintReport view into the
 * ITEM_TYPE_STORAGE table, one new row per kept source row. execute prepares two statements on the
 * target connection and reads every source row over the rds connection. It hands each row with a
 * nonzero count or size to insertRecord, which shares those statements and the counter and timing
 * fields. In every case the finally block refreshes table statistics, closes the statements and
 * logs counts and times. The fields are never reset, so a reused instance reports running totals.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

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

public class ItemTypeStorage {
	
	/**
	 * Rows read from the source, whether inserted or ignored.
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
	 * Divisor that turns the byte counts read from the source into whole kilobytes.
	 */
	private static final int KB_SIZE = 1024;

	/**
	 * Both statements are created at the start of execute and used by insertRecord, so
	 * insertRecord depends on execute having prepared them.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement maxIdStatement;

	/**
	 * Returns true only when every source row was handled and all statements closed. It returns
	 * false if either connection is null, any step throws, or closing fails.
	 */
	public boolean execute(Connection connection,
						   Connection rds,
						   String odsSchema,
						   String calmSchema,
						   String dwSchema,
						   String dataMartSchema,
						   String resourceGroupId, 
						   String modifiedSince,
						   Log logger,
						   String dbVendor,
						   IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		if (connection != null && rds != null) {
			Statement s = null;
			XdcResultSet r = null;
			try {
				maxIdStatement = connection.prepareStatement(
						String.format("SELECT MAX(\"ITEM_TYPE_STORAGE_ID\") FROM \"%s\".\"ITEM_TYPE_STORAGE\"", calmSchema));
				insertStatement = connection.prepareStatement(
						new StringBuilder(
							String.format("INSERT INTO \"%s\".\"ITEM_TYPE_STORAGE\" (", calmSchema))
							.append("\"ITEM_TYPE_STORAGE_ID\", ")
							.append("\"REC_DATETIME\", ")
							.append("\"NAMESPACE\", ")
							.append("\"NAME\", ")
							.append("\"NUM_STATES\", ")
							.append("\"NUM_ITEMS\", ")
							.append("\"SIZE_VAL\", ")
							.append("\"CONTENT_SIZE\", ")
							.append("\"ORM_SIZE\", ")
							.append("\"PERSISTED_CONTENT_SIZE\", ")
							.append("\"SOURCE_ID\" ")
							.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
						.toString());

			
				s = rds.createStatement();
				long startFetch = System.currentTimeMillis();
				// The SELECT order fixes the indexes read below: 1 name, 2 size, 3 persisted
				// content size, 4 ORM size, 5 items, 6 namespace, 7 states, 8 content size, 9 data
				// source ID.
				r = new XdcResultSet(s.executeQuery(String.format(
						"SELECT name, size, persistedContentSize, ormSize, numItems, namespace, numStates, contentSize, DATASOURCE_ID FROM %s.ItemFootprintReport",
						dataMartSchema)));
				fetchTime += System.currentTimeMillis() - startFetch;
				// Taken once, so every row written in one run carries the same REC_DATETIME.
				Timestamp time = new Timestamp(System.currentTimeMillis());
				while (true) {
					startFetch = System.currentTimeMillis();
					final boolean notDone = r.next();
					fetchTime += System.currentTimeMillis() - startFetch;
					// Returning here still runs the finally block, which can turn the result into
					// false if closing fails.
					if (!notDone) {
						return true;
					}
					selected++;

					String name = r.getString(1);
					// Integer division truncates: 1500 bytes becomes 1 KB and 1023 bytes becomes
					// 0.
					long size = (r.getLong(2) / KB_SIZE);
					long persistedContentSize = (r.getLong(3) / KB_SIZE);
					long ormSize = (r.getLong(4) / KB_SIZE);
					long numItems = r.getLong(5);
					String namespace = r.getString(6);
					long numStates = r.getLong(7);
					long contentSize = (r.getLong(8) / KB_SIZE);
					String dataSourceId = r.getString(9);
					
					// A row is skipped only when items, states, size and content size are all zero
					// after conversion. For example, a row with 1023 bytes of size and no items,
					// states or content is counted as ignored; persisted content and ORM sizes
					// alone never keep a row.
					if (numItems != 0L || numStates != 0L || size != 0L || contentSize != 0L) {						
						insertRecord(time, name, size ,persistedContentSize, ormSize, numItems, namespace, numStates, contentSize, dataSourceId);
					} else {
						ignored++;
					}
				}
					
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;

			} finally {
				// Runs on success and on failure; a statistics error is only logged and does not
				// change the result.
				try {
					dwService.updateStatistics(connection, calmSchema, "ITEM_TYPE_STORAGE");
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
					closeStatements(insertStatement, maxIdStatement);
				} catch (Exception e) {
					succeeded = false;
					return false;
				}
				
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		} else {
			succeeded = false;
			return false;
		}
	}
	
	/**
	 * Queries the current maximum ID before every insert and writes that maximum plus one, then
	 * binds the eleven columns in INSERT order and adds to inserted and the lookup and insert
	 * timings.
	 */
	private void insertRecord(Timestamp time, String name, long size, long persistedContentSize, long ormSize, long numItems, String namespace, long numStates, long contentSize, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long itemTypeStorageId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			// On an empty table MAX returns one row holding NULL, which getLong reads as 0, so the
			// first ID written is 1.
			if (r.next()) {
				itemTypeStorageId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}

		insertStatement.setLong(1, itemTypeStorageId + 1);
		insertStatement.setTimestamp(2, time);
		insertStatement.setString(3, namespace);
		insertStatement.setString(4, name);
		insertStatement.setLong(5, numStates);
		insertStatement.setLong(6, numItems);
		insertStatement.setLong(7, size);
		insertStatement.setLong(8, contentSize);
		insertStatement.setLong(9, ormSize);
		insertStatement.setLong(10, persistedContentSize);
		insertStatement.setString(11, dataSourceId);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
	
	/**
	 * Skips null entries, which occur when execute failed before preparing that statement.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}

}
