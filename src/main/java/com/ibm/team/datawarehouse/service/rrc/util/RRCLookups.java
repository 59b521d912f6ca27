package com.ibm.team.datawarehouse.service.rrc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RRCLookups {
	/**
	 * The schema name is placed into the text as given. Only NAME is bound as a parameter.
	 */
	public static String lookupReqClassificationIDSQL(String odsSchemaName) throws SQLException {
		StringBuilder querySQL = new StringBuilder( "SELECT REQUIREMENT_CLASS_ID, NAME FROM ")
		  .append( odsSchemaName )
		  .append( ".REQUIREMENT_CLASSIFICATION WHERE NAME = ? ");
		return querySQL.toString();
	}

	/**
	 * Schema, table and column names are inserted into the SQL text as given. Only the EXTERNAL_ID
	 * value is bound as parameter 1.
	 */
	public static String lookupTableIDByEIDSQL(String schemaName, String idColumnName, String tableName) {
		String querySQL = String.format("SELECT %s, NAME, EXTERNAL_ID FROM %s.%s WHERE EXTERNAL_ID = ? ", 
				idColumnName, schemaName, tableName);
		return querySQL;
	}

	public static String lookupDataExistSQL(String odsSchemaName, String firstIdColumn, String secIdColumn, String tableName) {
		String querySQL = String.format("SELECT %s, %s FROM %s.%s WHERE %s=? AND %s=?", firstIdColumn, secIdColumn, odsSchemaName, tableName, firstIdColumn, secIdColumn);
		return querySQL;
	}
	
	/**
	 * Parameter 1 binds firstIdColumn and parameter 2 binds secIdColumn, in that order.
	 */
	public static String insertMappingDataSQL(String odsSchemaName, String firstIdColumn, String secIdColumn, String tableName) {
		String insertSQL = String.format("INSERT INTO %s.%s (%s,%s) VALUES (?,?)", odsSchemaName, tableName, firstIdColumn, secIdColumn);
		return insertSQL;
	}

	/**
	 * Generic lookup utility method. 
	 * Searches a table looking for one record matching a specific id value.
	 * The query string must return a single value, the value to be searched by must be a string.
	 * 
	 * @param dw Connection object connected to the desired table
	 * @param id Value to look for. Modeled as a String but in practice can be any string-coercible value (numerical IDs, etc.)
	 * @param query String containing the SQL statement that will search the table by the desired value. This should be precompiled when used repeatedly, like in the enum loop
	 * @return ID value for the specified record. If a proper result is not found, returns -1.
	 * @throws SQLException
	 */
	public static int lookupByID( Connection dw, String id, PreparedStatement query ) throws SQLException {
		// Reads only the first column of the first row as an int. Extra rows are ignored.
		ResultSet rs = null;
		int tableId = -1;
		try {
			query.setString( 1, id );
			rs = query.executeQuery();
			if ( rs.next() ) {
				tableId = rs.getInt( 1 );
			}
		} finally {
			// Only the result set is closed. The statement stays open for the caller to reuse.
			RRCUtil.close( rs, null );
		}
		return tableId;				
	}

	public static String checkIfIDExistsStmt(String schemaName, String idColumnName, String tableName) {
		String querySQL = String.format("SELECT %s FROM %s.%s WHERE %s = ? ", 
				idColumnName, schemaName, tableName, idColumnName);
		return querySQL;
	}
	
	/**
	 * Helper utility function that checks if value for ID column value exists for the table and if so returns the value.
	 * Else returns -1
	 * @param dw connection to the data warehouse/ODS DB
	 * @param id ID value to look for
	 * @param query prepared statement selecting the ID column by ID
	 * @return the found ID value, or -1
	 * @throws SQLException
	 */
	public static long checkID(Connection dw, final long id,  PreparedStatement query) throws SQLException {
		// Reads the first column of the first row as a long, or returns -1 when no row matches.
		// The statement is left open.
		ResultSet rs = null;
		try{
			query.setLong(1, id);
			rs = query.executeQuery();
			if (rs.next()){
				return rs.getLong(1);	
			}
			return -1;
		}finally{
			RRCUtil.close(rs, null);
		}
	}
}
