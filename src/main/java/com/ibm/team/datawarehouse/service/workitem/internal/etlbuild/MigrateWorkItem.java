/*
 * Copies story points, creator, due, activation and resolution dates from the data mart WorkItem
 * rows into the matching REQUEST rows of the ODS schema. execute prepares a lookup and an update
 * statement on the warehouse connection, streams the non-archived work items from the rds
 * connection, turns each creator's unique id into a resource id, and hands the row to
 * processRecord. processRecord finds the REQUEST_ID by EXTERNAL_KEY2 and calls updateRecord only
 * on a match, so unmatched items are skipped and nothing is inserted. The statements, counters and
 * timers are instance fields shared by these methods and are never reset.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemETLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.logging.Log;

public class MigrateWorkItem {

	/**
	 * selected counts rows read from the data mart and updated counts UPDATE executions; both go
	 * to logEtlRecords at the end of execute.
	 */
	private long selected;
	private long updated;
	private long inserted;

	/**
	 * Milliseconds summed over all rows; timeLookingUp covers both the contributor lookup and the
	 * REQUEST_ID query.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Prepared once in execute before the fetch loop, reused for every row by processRecord and
	 * updateRecord, and closed in execute's finally block.
	 */
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;

	/**
	 * Returns false when either connection is null, when a step throws (the exception is logged),
	 * or when closing fails; otherwise returns true once every fetched row is processed.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String odsSchema, String calmSchema, String dwSchema,
			String dataMartSchema, String resourceGroupId,
			Set<String> excludedTypes, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		// This exit comes before the try block, so the record, time and finished logs are not
		// written.
		if ((dataWarehouseConnection == null) || (rds == null))
			return succeeded = false;

		// dbVendor must be non-null, as this call sits outside the try block.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;

		try {
			String query ="SELECT \"REQUEST_ID\" FROM \"{0}\".\"REQUEST\" WHERE \"EXTERNAL_KEY2\" = ?";
			processStatement = dataWarehouseConnection.prepareStatement(MessageFormat.format(query, new Object[] { odsSchema }));
			query = "UPDATE \"{0}\".\"REQUEST\" "
					+ "SET \"STORY_POINTS\" = ?, "
					+ "\"CREATOR_ID\" = ?, "
					+ "\"DUE_DATE\" = ?, "
					+ "\"ACTIVATE_DATE\" = ?, "
					+ "\"RESOLVED_DATE\" = ? "
					+ "WHERE \"REQUEST_ID\" = ?";
			updateStatement = dataWarehouseConnection.prepareStatement(MessageFormat.format(query, new Object[] { odsSchema }));
			

			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// {1} receives the typeId exclusion expression, appended directly after
			// projectAreaArchived=false; running the query counts toward fetchTime.
			r = new XdcResultSet(
					s.executeQuery(MessageFormat.format("SELECT itemId, dueDate, creatorUniqueId, integerComplexity, activationDate, resolutionDate, DATASOURCE_ID"
									+ " FROM {0}.WorkItem where projectAreaArchived=false{1}",
									new Object[] {
											dataMartSchema,
											WorkItemETLUtil.getExcludedTypeExpression(
													"typeId", excludedTypes) })));
			fetchTime += System.currentTimeMillis() - startFetch;
			String itemId;
			Timestamp dueDate;
			String creatorUniqueId;
			int integerComplexity;
			Timestamp activationDate;
			Timestamp resolutionDate;
			int creatorId;

			// Each next() is timed on its own, so fetchTime covers streaming the rows as well as
			// the initial query.
			while (true) {
				startFetch = System.currentTimeMillis();		
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) break;

				selected++;
				// Oracle reads the id through the getItemId overload with 40 and ' '; other
				// vendors use the single-argument form.
				itemId = oracle ? r.getItemId(1, 40, ' ') : r.getItemId(1);
				dueDate = r.getTimestamp(2);
				creatorUniqueId = r.getString(3);
				integerComplexity = r.getInt(4);
				activationDate = r.getTimestamp(5);
				resolutionDate = r.getTimestamp(6);
				
				long lookupStart = System.currentTimeMillis();
				// One lookup query per row against odsSchema.
				creatorId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, odsSchema, creatorUniqueId);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				processRecord(itemId, integerComplexity, creatorId, dueDate, activationDate, resolutionDate);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return succeeded = false;
		} finally {
			// Closes the result set, the statement, then both prepared statements; if any close
			// throws, execute returns false and the logs below are skipped.
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closeStatements(updateStatement, processStatement);
			} catch (Exception e) {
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
	 * Uses only the first row matching EXTERNAL_KEY2, with -1 meaning no match. For example, 10
	 * rows selected with 3 lacking a REQUEST row gives selected 10 and updated 7.
	 */
	private void processRecord(String itemId, int integerComplexity, int creatorId, Timestamp dueDate, Timestamp activationDate, Timestamp resolutionDate)
			throws SQLException {

		ResultSet r = null;

		long lookupStart = System.currentTimeMillis();
		try {

			processStatement.setString(1, itemId);

			r = processStatement.executeQuery();

			long requestId = -1;
			if (r.next())
				requestId = r.getLong(1);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			if (requestId != -1) {
				updateRecord(requestId, integerComplexity, creatorId, dueDate, activationDate, resolutionDate);
			}

		} finally {

			// Closed even when the query or update throws, so the reused processStatement is left
			// without an open result.
			if (r != null)
				r.close();
		}

	}

	/**
	 * The parameter order must match the SET list prepared in execute: story points, creator, due,
	 * activation, resolved, then the REQUEST_ID key.
	 */
	private void updateRecord(long requestId, int integerComplexity, int creatorId, Timestamp dueDate, Timestamp activationDate, Timestamp resolutionDate) throws SQLException {

		updateStatement.setInt(1, integerComplexity);
		updateStatement.setInt(2, creatorId);
		updateStatement.setTimestamp(3, dueDate);
		updateStatement.setTimestamp(4, activationDate);
		updateStatement.setTimestamp(5, resolutionDate);
		updateStatement.setLong(6, requestId);

		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		// Counted after execute returns, whatever number of rows the UPDATE touched.
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	/**
	 * Null entries are skipped, covering a statement whose prepareStatement threw; the first close
	 * that throws stops the loop.
	 */
	private void closeStatements(PreparedStatement... statements)
			throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null)
				s.close();
		}
	}
}
