/*
 * Rebuilds one resource group's rows in ITEM_TYPE_STORAGE from the ITEMTYPE table of a data-mart
 * snapshot. execute first deletes the rows whose SOURCE_ID is the resource group ID. It then takes
 * the snapshot's qualified table and column names from the descriptor, selects every row over the
 * dataMart connection, and passes rows with a nonzero count or size to insertRecord. Each inserted
 * row gets its REC_DATETIME from the row's TIME_ID, bounded by getTimestamp, and its SOURCE_ID
 * from the resource group, so a rerun replaces that group's rows rather than adding to them. The
 * finally block refreshes statistics, closes the statements and logs counts and times.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class ItemTypeStorageBulkMove {
	
	// approx ms in 100 years
	private long MAX_YEARS = (3153600000000L);
	
	/**
	 * Counts every snapshot row read, inserted or ignored; exposed through getSelected.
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
	 * Prepared at the start of execute on the target connection and shared with insertRecord; the
	 * finally block closes all three.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement maxIdStatement;
	private PreparedStatement deleteStatement;

	/**
	 * Returns true only if the delete, the query and every insert succeed and the statements
	 * close. A null connection or any exception yields false, with the error logged.
	 */
	public boolean execute(Connection connection,
						   Connection dataMart,
						   String calmSchema,
						   String resourceGroupId, 
						   Log logger,
						   ISnapshotDescriptor descriptor,
						   IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		if (connection != null && dataMart != null) {
			Statement s = null;
			ResultSet r = null;
			try {
				deleteStatement = connection.prepareStatement(
						String.format("DELETE FROM \"%s\".\"ITEM_TYPE_STORAGE\" WHERE \"SOURCE_ID\" = ?", calmSchema));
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

			
				// first remove all previous records for this resource group
				deleteStatement.setString(1, resourceGroupId);
				deleteStatement.execute();

				//map table descriptors to the columns in the database
				s = dataMart.createStatement();
				// The snapshot descriptor supplies the database names, so the SELECT below is
				// built from whatever qualified names the snapshot reports.
				ITableDescriptor itemTypeStorage = descriptor.getTableDescriptor("ITEMTYPE");
				IFieldDescriptor timeIdCol = itemTypeStorage.getFieldDescriptor("TIME_ID");
				IFieldDescriptor namespaceCol = itemTypeStorage.getFieldDescriptor("ITEMTYPE_NAMESPACE");
				IFieldDescriptor nameCol = itemTypeStorage.getFieldDescriptor("ITEMTYPE_NAME");
				IFieldDescriptor numStatesCol = itemTypeStorage.getFieldDescriptor("TOTAL_STATES");
				IFieldDescriptor numItemsCol = itemTypeStorage.getFieldDescriptor("TOTAL_ITEMS");
				IFieldDescriptor sizeCol = itemTypeStorage.getFieldDescriptor("TOTAL_SIZE");
				IFieldDescriptor contentSizeCol = itemTypeStorage.getFieldDescriptor("TOTAL_CONTENT_SIZE");
				IFieldDescriptor ormSizeCol = itemTypeStorage.getFieldDescriptor("TOTAL_ORM_SIZE");
				IFieldDescriptor persistedContentSizeCol = itemTypeStorage.getFieldDescriptor("TOTAL_CONTENT_STORED_SIZE");

				long startFetch = System.currentTimeMillis();
				// The SELECT order fixes the indexes read below: 1 TIME_ID, 2 namespace, 3 name, 4
				// states, 5 items, 6 size, 7 content size, 8 ORM size, 9 stored content size.
				r = s.executeQuery(
						String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s",
								timeIdCol.getQualifiedDbName(), namespaceCol.getQualifiedDbName(), nameCol.getQualifiedDbName(), numStatesCol.getQualifiedDbName(), numItemsCol.getQualifiedDbName(), sizeCol.getQualifiedDbName(), contentSizeCol.getQualifiedDbName(), ormSizeCol.getQualifiedDbName(), persistedContentSizeCol.getQualifiedDbName(),
								itemTypeStorage.getQualifiedDbName()));

				fetchTime += System.currentTimeMillis() - startFetch;
				while (true) {
					startFetch = System.currentTimeMillis();
					final boolean notDone = r.next();
					fetchTime += System.currentTimeMillis() - startFetch;
					if (!notDone) {
						return true;
					}
					this.selected++;

					long timeId = r.getLong(1);
					// TIME_ID is used as milliseconds since the epoch.
					java.sql.Timestamp recDateTime = getTimestamp(timeId);

					String namespace = r.getString(2);
					String name = r.getString(3);
					long numStates = r.getLong(4);
					long numItems = r.getLong(5);
					// Sizes are stored as read, with no kilobyte conversion.
					long size = r.getLong(6);
					long contentSize = r.getLong(7);
					long ormSize = r.getLong(8);
					long persistedContentSize = r.getLong(9);
					// A row is skipped only when items, states, size and content size are all
					// zero; ORM and stored content sizes alone never keep a row.
					if (numItems != 0L || numStates != 0L || size != 0L || contentSize != 0L) {
						// resourceGroupId becomes SOURCE_ID, the same value the delete above
						// matched on.
						insertRecord(recDateTime, name, size ,persistedContentSize, ormSize, numItems, namespace, numStates, contentSize, resourceGroupId);
					} else {
						this.ignored++;
					}
				}
					
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;

			} finally {
				// Runs on success and on failure; a statistics error is logged without changing
				// the result.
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
					closeStatements(insertStatement, maxIdStatement, deleteStatement);
				} catch (Exception e) {
					// A close failure returns false, even after the loop has already returned
					// true.
					succeeded = false;
					return false;
				}
				
				EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		} else {
			succeeded = false;
			return false;
		}
	}
	
	/**
	 * Returns the snapshot rows read so far by this instance, including ignored ones. The counter
	 * is never reset, so repeated runs add up.
	 */
	public long getSelected() {
		return selected;
	}
	
	
	
	/**
	 * Queries the current maximum ID before each insert and writes maximum plus one. On an empty
	 * table MAX yields NULL, which getLong reads as 0, so the first row gets ID 1. It then binds
	 * the eleven columns in INSERT order.
	 */
	private void insertRecord(Timestamp time, String name, long size, long persistedContentSize, long ormSize, long numItems, String namespace, long numStates, long contentSize, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long itemTypeStorageId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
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
		this.inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	
	/**
	 * Values inside the range pass through unchanged. For example, -5 becomes 0, and any value
	 * past now plus 3,153,600,000,000 becomes exactly that limit.
	 */
	private Timestamp getTimestamp(long time) throws SQLException {
		// negative times are clamped to the epoch
		if (time < 0) {
			time = 0;
		} else {
			// Recomputed on every call, so the cap moves forward with the clock.
			long max =  System.currentTimeMillis() + MAX_YEARS;
			if (time > max) {
				time = max;
			}
		}

		// times are capped at about 100 years from now
		return new java.sql.Timestamp(time);
	}
	
	
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}

}
