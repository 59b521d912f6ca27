/*
 * Copies every row of the ODS PRODUCT table into the D_PRODUCT warehouse dimension, keyed by
 * PRODUCT_ID. execute prepares an existence check, an insert and an update against the warehouse
 * schema, then streams the ODS rows. Each row goes to processRecord, which updates it if the id is
 * already present and inserts it otherwise. The statements, counters and timers are instance
 * fields shared by these methods, so the statements must be prepared before the first
 * processRecord call. They are closed in execute's finally block.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Dimension class for Product Dimension
 */
public class ProductDimension implements IStarETLBuild {
	
	
	
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	/**
	 * Counts and timers are not reset here, so they add up across execute calls on one instance
	 * and are logged when execute ends.
	 */
	private long selected;
	private long updated;
	private long inserted;
	
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
		
	@Override
	public boolean execute(Connection connection,
			String odsSchemaName, 
			String calmSchemaName, 
			String dwSchemaName,
			Log logger, 
			String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		// If we could not get a Connection, we are in error
		if (connection == null)
		{
			return false;
		}
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null ;
		
		try {
			// Schema names are put into the SQL text with String.format, while row values always
			// go through bind parameters.
			this.processStatement = connection.prepareStatement(String.format("SELECT PRODUCT_ID FROM %s.D_PRODUCT WHERE PRODUCT_ID = ?", dwSchemaName));
			this.insertStatement = connection.prepareStatement(
					String.format("INSERT INTO %s.D_PRODUCT (", dwSchemaName)
					+ "PRODUCT_ID, "
					+ "NAME, "
					+ "ISSOFTDELETED "
					+ ") VALUES (?, ?, ?)");
			this.updateStatement = connection.prepareStatement(
					String.format("UPDATE %s.D_PRODUCT ", dwSchemaName)
					+ "SET NAME = ?, "
					+ "ISSOFTDELETED = ? "
					+ "WHERE PRODUCT_ID = ?");
			s = connection.createStatement();
			// No filter is applied, so soft-deleted products are copied too, with their
			// ISSOFTDELETED flag carried over.
			String query = String.format("SELECT PRODUCT_ID, NAME, ISSOFTDELETED FROM %s.PRODUCT", odsSchemaName);
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);	
			fetchTime += System.currentTimeMillis() - startFetch;
			int projectId;
			String name;
			boolean isSoftDeleted;

			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				// Returning here still runs the finally block, and a close failure there returns
				// false in place of this true.
				if (notDone == false) return true;
				selected++;
				projectId = r.getInt(1);
				name = r.getString(2);
				isSoftDeleted = r.getBoolean(3);
				processRecord(projectId, name, isSoftDeleted);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// An SQLException from any row ends the loop, so later ODS rows are not processed in
			// this run.
			return false;
		} finally {
			try {
		    	// Statistics are refreshed even after a failed load; an error here is only logged
		    	// and does not change the result.
		    	dwService.updateStatistics(connection, dwSchemaName, "D_PRODUCT");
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
				// Each statement is null-checked because preparation may stop partway, leaving
				// later fields unassigned.
				if (this.processStatement != null) {
					this.processStatement.close();
				}
				if (this.maxIdStatement != null) {
					this.maxIdStatement.close();
				}
				if (this.updateStatement != null) {
					this.updateStatement.close();
				}
				if (this.insertStatement != null) {
					this.insertStatement.close();
				}
			} catch (SQLException e) {
				succeeded = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
	}
	
	/**
	 * Decides between update and insert by querying D_PRODUCT for the id, where any returned row
	 * means the id exists. Example: if id 42 is present, its name and flag are updated; an unknown
	 * id 43 is inserted as a new row.
	 */
	private void processRecord(int productId, String name, boolean isSoftDeleted) throws SQLException {
		ResultSet r = null;
		long lookupTime = System.currentTimeMillis();
		try {
			this.processStatement.setInt(1, productId);
			r = this.processStatement.executeQuery();
			// if it exists update it, if not then insert it.
			if (r.next() ){
				// Lookup time is taken in both branches before the write, so insert and update
				// time stay out of it.
				timeLookingUp += System.currentTimeMillis() - lookupTime;
				updateRecord(productId, name, isSoftDeleted);
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupTime;
				insertRecord(productId, name, isSoftDeleted);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	private void insertRecord(int productId, String name, boolean isSoftDeleted) throws SQLException	{
		
		this.insertStatement.setInt(1, productId);
		this.insertStatement.setString(2, name);
		this.insertStatement.setBoolean(3, isSoftDeleted);
		long localTime = System.currentTimeMillis();
		this.insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - localTime;
	}
	
	/**
	 * Parameter indexes follow the SQL text: name is 1, the soft-delete flag is 2 and the id in
	 * the WHERE clause is 3.
	 */
	private void updateRecord(int productId, String name, boolean isSoftDeleted) throws SQLException {
		this.updateStatement.setInt(3, productId);
		this.updateStatement.setString(1, name);
		this.updateStatement.setBoolean(2, isSoftDeleted);
		long localTime = System.currentTimeMillis();
		this.updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - localTime;
	}
}
