/*
 * Copies every file stream row from the ODS FILE_STREAM table into the warehouse D_FILE_STREAM
 * dimension, updating rows whose id already exists and inserting the rest. execute prepares the
 * lookup, insert and update statements into fields, then feeds each source row to processRecord,
 * which picks updateRecord or insertRecord; those helpers rely on execute having prepared the
 * fields first. Once loading has begun, statistics for D_FILE_STREAM are refreshed and the
 * statements are closed whether the load succeeded or not.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class StreamStar implements IStarETLBuild {
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	private static final String CLASS_NAME = "RTC File Stream";
	
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, String calmSchemaName, String DWSchemaName, Log log, String dbVendor, IInternalDataWarehouseService service) {
		// A null connection returns false before any statement is prepared, so no statistics
		// update or closing happens.
		if (dataWarehouseConnection == null) {
			return false;
		}
		
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// Key lookup used by processRecord; any returned row means the stream already exists
			// in the warehouse.
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT FILE_STREAM_ID FROM %s.D_FILE_STREAM WHERE FILE_STREAM_ID = ?", DWSchemaName));
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(FILE_STREAM_ID) FROM %s.D_FILE_STREAM", DWSchemaName));
			// Column order NAME, TYPE_NAME, ISSOFTDELETED, FILE_STREAM_ID fixes the parameter
			// indexes 1 to 4 that insertRecord binds.
			StringBuilder sb = new StringBuilder(String.format("INSERT INTO %s.D_FILE_STREAM (", DWSchemaName));
			sb.append("NAME, ");
			sb.append("TYPE_NAME, ");
			sb.append("ISSOFTDELETED, ");
			sb.append("FILE_STREAM_ID ");
			sb.append(") VALUES (?, ?, ?, ?)");
			insertStatement = dataWarehouseConnection.prepareStatement(sb.toString());
			
			// The three SET values take indexes 1 to 3 and the id in WHERE takes 4, so
			// updateRecord binds in the same order as insertRecord.
			sb = new StringBuilder(String.format("UPDATE %s.D_FILE_STREAM ", DWSchemaName));
			sb.append("SET NAME = ?, ");
			sb.append("TYPE_NAME = ?, ");
			sb.append("ISSOFTDELETED = ? ");
			sb.append("WHERE FILE_STREAM_ID = ?");
			updateStatement = dataWarehouseConnection.prepareStatement(sb.toString());
			
			stmt = dataWarehouseConnection.createStatement();
			// Schema names are formatted into the SQL text rather than bound as parameters.
			rs = stmt.executeQuery(String.format("SELECT FILE_STREAM_ID, NAME, ISSOFTDELETED FROM %s.FILE_STREAM", ODSSchemaName));
			while (rs.next()) {
				long id = rs.getLong(1);
				String name = rs.getString(2);
				boolean isSoftDeleted = rs.getBoolean(3);

				// Each row is written as soon as it is read, with no batching; an SQLException
				// stops the remaining rows, is logged, and makes execute return false.
				processRecord(id, name, isSoftDeleted);
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		} 
		finally {
			try {
				// Runs after both a successful and a failed load; a failure here is only logged
				// and does not change the result.
				service.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_FILE_STREAM");
			} catch (TeamRepositoryException e) {
				log.error(String.format("Java ETL (Dimension): Error Executing Update Statistics: \"%s\"", this.getClass().getName()), e);
			}
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (processStatement != null)
					processStatement.close();
				if (maxIdStatement != null)
					maxIdStatement.close();
				if (updateStatement != null)
					updateStatement.close();
				if (insertStatement != null)
					insertStatement.close();
			}
			catch (SQLException se) {
				// A return inside finally replaces the method's result, so a failing close yields
				// false even after a successful load.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Updates the stream if it already exists in the warehouse, inserts it otherwise.
	 */
	private void processRecord(long id, String name, boolean isSoftDeleted) throws SQLException {
		ResultSet rs = null;
		try {
			processStatement.setLong(1, id);
			rs = processStatement.executeQuery();
			if (rs.next()) {
				updateRecord(id, name, isSoftDeleted);
			}
			else {
				insertRecord(id, name, isSoftDeleted);
			}
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	private void insertRecord(long id, String name, boolean isSoftDeleted) throws SQLException {
		insertStatement.setString(1, name);
		// TYPE_NAME gets the fixed CLASS_NAME label for every row this class writes, on insert and
		// update alike.
		insertStatement.setString(2, CLASS_NAME);
		insertStatement.setBoolean(3, isSoftDeleted);
		insertStatement.setLong(4, id);
		insertStatement.execute();
	}
	
	private void updateRecord(long id, String name, boolean isSoftDeleted) throws SQLException {
		updateStatement.setString(1, name);
		updateStatement.setString(2, CLASS_NAME);
		updateStatement.setBoolean(3, isSoftDeleted);
		updateStatement.setLong(4, id);
		updateStatement.execute();
	}

}
