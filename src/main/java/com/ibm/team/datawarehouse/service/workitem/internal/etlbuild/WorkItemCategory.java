/*
 * Copies category records from the data mart `Category` query on the `rds` connection into the ODS
 * `REQUEST_CATEGORY` table on the warehouse connection. `execute` prepares the four warehouse
 * statements, streams the source rows, and hands each one to `processRecord`. `processRecord`
 * looks up an existing row by item id and routes to `updateRecord` or `insertRecord`. The
 * prepared-statement fields are assigned only in `execute`, so the record methods depend on being
 * called from inside its loop. Counters and timers add up across the run and are logged, with a
 * statistics refresh, in `execute`'s finally block.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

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

public class WorkItemCategory implements IDimensionBuild
{
	/**
	 * Row counters and millisecond timers are instance fields that `execute` never resets, so
	 * calling `execute` twice on one instance logs running totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Prepared in `execute`, shared by the record methods, and closed in `execute`'s finally
	 * block.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, String resourceGroupId,
			String modifiedSince, final Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		long startTime = System.currentTimeMillis();

		boolean succeeded = true;

		// This return comes before the try, so a missing connection logs a start but no record
		// counts, times or finish entry.
		if ((dataWarehouseConnection == null) || (rds == null))
		{
			succeeded = false;
			return false;
		}

		// `dbVendor` must be non-null here. On Oracle, item id columns are read with the
		// `getItemId` overload taking 40 and ' '; other vendors use the single-argument form.
		boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
	
		Statement s = null;
		XdcResultSet r = null;

		try {
			processStatement = dataWarehouseConnection
					.prepareStatement(String
							.format("SELECT \"REQUEST_CATEGORY_ID\" FROM \"%s\".\"REQUEST_CATEGORY\" WHERE EXTERNAL_KEY2 = ?",
									ODSSchemaName));

			maxIdStatement = dataWarehouseConnection.prepareStatement(String
					.format("SELECT MAX(\"REQUEST_CATEGORY_ID\") FROM \"%s\".\"REQUEST_CATEGORY\"", ODSSchemaName));

			// @formatter:off
			insertStatement = dataWarehouseConnection.prepareStatement(String.format(
					"INSERT INTO \"%s\".\"REQUEST_CATEGORY\" (", ODSSchemaName)
						+
                        "\"REQUEST_CATEGORY_ID\", " +
						"\"EXTERNAL_ID\", " +
						"\"EXTERNAL_KEY2\", " +
						"\"URL\", " +
						"\"NAME\", " +
						"\"REC_DATETIME\", " +
						"\"ISSOFTDELETED\", " +
						"\"SOURCE_ID\"" +
						") VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

			updateStatement = dataWarehouseConnection.prepareStatement(String.format(
					"UPDATE \"%s\".\"REQUEST_CATEGORY\" ", ODSSchemaName) +
						"SET \"EXTERNAL_ID\" = ?, " +
						"\"EXTERNAL_KEY2\" = ?, " +
						"\"URL\" = ?, " +
						"\"NAME\" = ?, " +
					    "\"REC_DATETIME\" = ?, " +
						"\"ISSOFTDELETED\" = ?, " +
						"\"SOURCE_ID\" = ? " +
						"WHERE \"REQUEST_CATEGORY_ID\" = ?");
			// @formatter:on

			s = rds.createStatement();

			long startFetch = System.currentTimeMillis();

			// `modifiedSince` is written into the SQL text instead of being bound, so it must
			// already be valid in the where clause. The select list order fixes the column indexes
			// read below.
			r = new XdcResultSet(
					s.executeQuery(String.format(
							"SELECT uniqueId, modified, itemId, archived, name, description, "
									+ "contextId, href, qualifiedName, projectAreaItemId, id, DATASOURCE_ID FROM %s.Category "
									+ "where modifiedsince=%s", dataMartSchemaName, modifiedSince)));

			fetchTime += System.currentTimeMillis() - startFetch;

			while (true)
			{
				startFetch = System.currentTimeMillis();

				boolean notDone = r.next();

				fetchTime += System.currentTimeMillis() - startFetch;

				if (!notDone)
					break;

				selected++;

				// `columnIndex` advances once per read, so these reads must stay in the same order
				// as the SELECT list; reordering either side shifts every later value.
				int columnIndex = 1;
				String uniqueId = r.getString(columnIndex++);
				Timestamp modified = r.getTimestamp(columnIndex++);
				String itemId = oracle ? r.getItemId(columnIndex++, 40, ' ') : r.getItemId(columnIndex++);
				boolean archived = r.getBoolean(columnIndex++);
				String name = r.getString(columnIndex++);
				String description = r.getString(columnIndex++);
				String contextId = r.getString(columnIndex++);
				String url = r.getString(columnIndex++);
				String qualifiedName = r.getString(columnIndex++);

				// This timer covers only the project area item id read, and adds to the same
				// `timeLookingUp` total as the row lookups.
				long lookupStart = System.currentTimeMillis();

				String projectAreaItemId = oracle ? r.getItemId(columnIndex++, 40, ' ') : r.getItemId(columnIndex++);

				timeLookingUp += System.currentTimeMillis() - lookupStart;

                String id = r.getString(columnIndex++);
                String dataSourceId = r.getString(columnIndex++);
				processRecord(uniqueId, modified, itemId, archived, name, description, contextId, url, qualifiedName,
						projectAreaItemId, id, dataSourceId);
			}
		} catch (Exception e) {
			// The finally block still runs after this, so statistics are refreshed and the build
			// is logged as not succeeded.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			try {
				// Statistics are refreshed whether or not the loop finished; a refresh failure is
				// only logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_CATEGORY");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}

			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();

				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				// A return inside finally replaces any earlier return value and skips the logging
				// below it.
				return false;
			}

			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);

			totalTime = System.currentTimeMillis() - startTime;

			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);

			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}

		return true;
	}

	/**
	 * Matches on `EXTERNAL_KEY2` equal to the source item id. -1 stands for "no row found", and if
	 * several rows match only the first one's id is used.
	 */
	private void processRecord(String uniqueId, Timestamp modified, String itemId, boolean archived, String name,
			String description, String contextId, String url, String qualifiedName, String projectAreaItemId, String id,
			String dataSourceId) throws SQLException
	{
		ResultSet r = null;

		long lookupStart = System.currentTimeMillis();

		try {
			processStatement.setString(1, itemId);

			r = processStatement.executeQuery();

			long requestCategoryId = -1;

			if (r.next())
				requestCategoryId = r.getLong(1);

			timeLookingUp += System.currentTimeMillis() - lookupStart;

			if (requestCategoryId == -1)
				insertRecord(uniqueId, modified, itemId, archived, name, description, contextId, url, qualifiedName,
						projectAreaItemId, id, dataSourceId);
			else
				updateRecord(requestCategoryId, uniqueId, modified, itemId, archived, name, description, contextId, url,
						qualifiedName, projectAreaItemId, id, dataSourceId);

		} finally {
			if (r != null)
				r.close();
		}
	}

	/**
	 * Each insert asks for the current maximum id and uses one more than it. For example, with a
	 * maximum of 41 the new row gets 42. On an empty table MAX yields SQL NULL, `getLong` returns
	 * 0, and the first id is 1.
	 */
	private void insertRecord(String uniqueId, Timestamp modified, String itemId, boolean archived, String name,
			String description, String contextId, String url, String qualifiedName, String projectAreaItemId, String id,
			String dataSourceId) throws SQLException
	{
		ResultSet r = null;

		long requestCategoryId = -1;

		long lookupStart = System.currentTimeMillis();

		try {
			r = maxIdStatement.executeQuery();
			if (r.next())
				requestCategoryId = r.getLong(1);
		} finally {
			if (r != null)
				r.close();

			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}

		int columnIndex = 1;
		// Parameter order follows the INSERT column list; only eight of the received values are
		// stored.
		insertStatement.setLong(columnIndex++, requestCategoryId + 1L);				//	REQUEST_CATEGORY_ID 
		insertStatement.setString(columnIndex++, uniqueId); 						//	EXTERNAL_ID
		insertStatement.setString(columnIndex++, itemId); 							//	EXTERNAL_KEY2
		insertStatement.setString(columnIndex++, url); 								//	URL
		insertStatement.setString(columnIndex++, qualifiedName);						//	NAME
		insertStatement.setTimestamp(columnIndex++, modified); 						//	REC_DATETIME
		insertStatement.setBoolean(columnIndex++, archived); 						//	ISSOFTDELETED
		insertStatement.setString(columnIndex++, dataSourceId); 					//	SOURCE_ID

		long insertStart = System.currentTimeMillis();

		insertStatement.execute();

		inserted++;

		timeInserting += System.currentTimeMillis() - insertStart;
	}

	/**
	 * Overwrites every stored column with the incoming values. The row to change is chosen by
	 * `requestCategoryId`, which is bound last to fill the WHERE placeholder.
	 */
	private void updateRecord(long requestCategoryId, String uniqueId, Timestamp modified, String itemId,
			boolean archived, String name, String description, String contextId, String url, String qualifiedName,
			String projectAreaItemId, String id, String dataSourceId) throws SQLException
	{

		int columnIndex = 1;
		updateStatement.setString(columnIndex++, uniqueId); 						//	EXTERNAL_ID
		updateStatement.setString(columnIndex++, itemId); 							//	EXTERNAL_KEY2
		updateStatement.setString(columnIndex++, url); 								//	URL
		updateStatement.setString(columnIndex++, qualifiedName);						//	NAME
		updateStatement.setTimestamp(columnIndex++, modified); 						//	REC_DATETIME
		updateStatement.setBoolean(columnIndex++, archived); 						//	ISSOFTDELETED
		updateStatement.setString(columnIndex++, dataSourceId); 					//	SOURCE_ID
		updateStatement.setLong(columnIndex++, requestCategoryId);					//	REQUEST_CATEGORY_ID

		long updateStart = System.currentTimeMillis();

		updateStatement.execute();

		updated++;

		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	/**
	 * Iterate over a list of prepared statements and close them.
	 * 
	 * @param statements
	 * @throws SQLException
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException
	{
		// Null entries are skipped because `execute` can fail before all four statements are
		// prepared. Statements are closed in argument order.
		for (PreparedStatement s : statements)
			if (s != null)
				s.close();
	}

}
