/*
 * Fills the warehouse D_COLLECTION_TYPE dimension from the distinct collection types of
 * requirement collections that are not soft-deleted. execute reads the names in uppercase,
 * converts each with ETLUtil.convertToCamelCase and skips blank results. It passes the rest to
 * loadRecordIntoDW, which looks the name up and calls insertRecord only when the name is absent.
 * The statements, schema name and counters are fields shared by these methods, so
 * prepareStatements must run before any row is loaded, and closeStatements runs after.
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

/***************************
 * 
 * Collection Type insert/updates
 * 
 *
 ***************************/

public class CollectionTypeDimension implements IStarETLBuild {

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	/**
	 * ignored counts rows whose converted name is null or blank, and it is logged apart from the
	 * inserted, selected and updated counts.
	 */
	private long selected, updated, inserted, ignored, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		this.dwSchemaName = dwSchemaName;

		CollectionType oCollectionType = new CollectionType();

		try {
			s = dataWarehouseConnection.createStatement();

			// Uppercasing before DISTINCT merges case variants: source values "Story" and "STORY"
			// return one row, "STORY", which is converted once and looked up once.
			String query = new StringBuilder().append("SELECT\t") //$NON-NLS-1$
					.append("DISTINCT  UPPER(COLLECTION_TYPE) AS COLLECTION_TYPE FROM ") //$NON-NLS-1$
					.append(odsSchemaName).append(".REQUIREMENT_COLLECTION  ") //$NON-NLS-1$
					.append(" WHERE COLLECTION_TYPE is not null AND ISSOFTDELETED = 0").toString(); //$NON-NLS-1$

			// execute the query, and get a java resultset
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += System.currentTimeMillis() - startFetch;

			prepareStatements(dataWarehouseConnection);

			// One IdHolder is shared across every insert of this run and is handed to
			// ETLUtil.generateId.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			// iterate through the java resultset
			long startFetchTime = System.currentTimeMillis();
			while (r.next()) {
				fetchTime += System.currentTimeMillis() - startFetchTime;
				oCollectionType.resetAll();
				// The converted text, not the uppercase value from the query, is what gets matched
				// against NAME and stored.
				oCollectionType.collectionType = ETLUtil.convertToCamelCase(r.getString("COLLECTION_TYPE"));

				selected++;
				// A value such as "  " passes the SQL filter, which excludes only null, so it is
				// caught here and counted as ignored instead of loaded.
				if (oCollectionType.collectionType != null && !("".equals(oCollectionType.collectionType.trim()))) {
					loadRecordIntoDW(dataWarehouseConnection, oCollectionType, idHolder);
				} else {
					ignored++;
				}
				// Restarting the clock after each row keeps per-row lookup and insert time out of
				// fetchTime.
				startFetchTime = System.currentTimeMillis();
			}
			fetchTime += System.currentTimeMillis() - startFetchTime;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try{
				// Runs whether or not the load succeeded; its failure is only logged and does not
				// change the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_COLLECTION_TYPE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {

				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closeStatements();
			} catch (SQLException e) {
				// The return still passes through the inner finally, so the record, ignored and
				// timing logs are all written with succeeded set to false.
				succeeded = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
						totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder recExistsSb = new StringBuilder(new StringBuilder().append("SELECT ") //$NON-NLS-1$
				.append("COLLECTION_TYPE_ID  FROM ").append(dwSchemaName).append(".D_COLLECTION_TYPE") //$NON-NLS-1$ //$NON-NLS-2$
				.append(" WHERE NAME= ? ").toString());

		StringBuilder insDWSb = new StringBuilder(new StringBuilder().append("INSERT INTO ") //$NON-NLS-1$
				.append(dwSchemaName).append(".D_COLLECTION_TYPE").append(" (") //$NON-NLS-1$ //$NON-NLS-2$
				.append("COLLECTION_TYPE_ID, NAME ").append(") VALUES (?, ?)")); //$NON-NLS-1$ //$NON-NLS-2$

		StringBuilder updateDWSb = new StringBuilder(new StringBuilder().append("UPDATE ").append(dwSchemaName) //$NON-NLS-1$
				.append(".D_COLLECTION_TYPE ").append("SET NAME = ? WHERE COLLECTION_TYPE_ID=? ")); //$NON-NLS-1$ //$NON-NLS-2$

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(this.recExistsStmt);
		ETLUtil.closeStatement(this.insertRecordStmt);
		ETLUtil.closeStatement(this.updateRecordStmt);
	}

	/**
	 * A name already in the dimension only increments updated, and nothing is written; a missing
	 * name goes to insertRecord. The lookup result set is closed on each call, while recExistsStmt
	 * is kept open for reuse.
	 */
	private void loadRecordIntoDW(Connection conn, CollectionType record, ETLUtil.IdHolder idHolder)
			throws SQLException {
		PreparedStatement s = recExistsStmt;
		ResultSet r = null;
		long lookupStartTime = System.currentTimeMillis();
		try {
			s.setString(1, record.collectionType);

			r = s.executeQuery();
			if (r.next()) {
				// if the collection type is found in the dimension
				timeLookingUp += System.currentTimeMillis() - lookupStartTime;
				updated++;
			} else {
				// if the collection type is not found, then insert it
				timeLookingUp += System.currentTimeMillis() - lookupStartTime;
				insertRecord(conn, record, idHolder);
			}
		} finally {
			if (r != null)
				r.close();
		}
	}

	/**
	 * Time spent generating the id is charged to timeLookingUp; inserted grows only after the
	 * insert statement returns normally.
	 */
	private void insertRecord(Connection dw, CollectionType record, ETLUtil.IdHolder idHolder) throws SQLException {
		PreparedStatement s = insertRecordStmt;

		// generate the id
		long lookupStartTime = System.currentTimeMillis();
		int collectionTypeId = ETLUtil.generateId(dw, "COLLECTION_TYPE_ID", "D_COLLECTION_TYPE", dwSchemaName, 1,
				idHolder);
		timeLookingUp += System.currentTimeMillis() - lookupStartTime;

		s.setInt(1, collectionTypeId);
		s.setString(2, record.collectionType);

		long insertStartTime = System.currentTimeMillis();
		s.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStartTime;
	}

	/**
	 * Mutable holder for the current row's name, reused for each row of the source query.
	 */
	private class CollectionType {
		public String collectionType;

		public void resetAll() {
			collectionType = null;
		}
	}
}
