/*
 * Reads ids from, and adds rows to, tables in a warehouse schema whose name is formatted into each
 * SQL statement. Each lookup binds its filter values as parameters and returns the integer from
 * the first column of the last row read. When no row matches, it returns -1. Every method closes
 * its result set and statements in a finally block, even when a query throws. insertBuildComponent
 * creates a COMPONENT row whose id is one above the current maximum and returns that new id.
 */
package com.ibm.team.datawarehouse.service.build.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class BuildDimension {
	
	public static int getBuildClassificationId(Connection dw, String odsSchema, String classificationName)  throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		try {
			// The schema is formatted into the SQL text because JDBC can bind only values, not
			// identifiers.
			ps = dw.prepareStatement(String.format("SELECT DISTINCT \"BUILD_CLASS_ID\", \"NAME\" FROM \"%s\".\"BUILD_CLASSIFICATION\" WHERE \"NAME\" = ?", odsSchema)); //$NON-NLS-1$
			ps.setString(1, classificationName);
			rs = ps.executeQuery();
			// the last matching row wins
			while (rs.next()) {
				id =  rs.getInt(1);
			}
			return id;
			
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}
	
	public static int getComponentId(Connection dw, String odsSchema, String resourceGroupId, String name)  throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		try {
			ps = dw.prepareStatement(String.format("SELECT	\"COMPONENT_ID\", \"NAME\", \"SOURCE_ID\" FROM \"%s\".\"COMPONENT\" WHERE \"SOURCE_ID\"=? AND \"NAME\" = ?", odsSchema)); //$NON-NLS-1$
			ps.setString(1, resourceGroupId);
			ps.setString(2, name);
			rs = ps.executeQuery();
			// If several components share a source and name, the id from the last row returned is
			// kept, and without ORDER BY that row is not fixed.
			while (rs.next()) {
				id =  rs.getInt(1);
			}
			return id;
			
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}
	
	public static int getBuildId(Connection dw, String odsSchema, String buildResultItemId)  throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		try {
			// Matches on EXTERNAL_KEY2 alone, so builds from any source are considered.
			ps = dw.prepareStatement(String.format("SELECT \"BUILD_ID\", \"NAME\", \"EXTERNAL_KEY2\", \"SOURCE_ID\" FROM \"%s\".\"BUILD\" WHERE \"EXTERNAL_KEY2\" = ?", odsSchema)); //$NON-NLS-1$
			ps.setString(1, buildResultItemId);
			rs = ps.executeQuery();
			while (rs.next()) {
				id =  rs.getInt(1);
			}
			return id;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}
	
	public static int getBuildIdByEK1(Connection dw, String odsSchema, int buildResultId, String resourceGroupId)  throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		try {
			ps = dw.prepareStatement(String.format("SELECT \"BUILD_ID\", \"NAME\", \"SOURCE_ID\", \"EXTERNAL_KEY1\" FROM \"%s\".\"BUILD\" WHERE \"SOURCE_ID\"= ? AND \"EXTERNAL_KEY1\" = ?", odsSchema)); //$NON-NLS-1$
			ps.setString(1, resourceGroupId);
			// The build result id is bound as an integer against EXTERNAL_KEY1, scoped to the
			// given source.
			ps.setInt(2, buildResultId);
			rs = ps.executeQuery();
			while (rs.next()) {
				id =  rs.getInt(1);
			}
			return id;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}
	
	public static int insertBuildComponent(Connection dw, String odsSchema, String dataSourceId, int componentClassId,
		String name, boolean isSoftDeleted) throws SQLException{
		
		PreparedStatement psMax = null;
		PreparedStatement psInsert = null;
		ResultSet rs = null;
		
		int id = -1;
		
		try {
			psMax = dw.prepareStatement(String.format("SELECT MAX(\"COMPONENT_ID\") FROM \"%s\".\"COMPONENT\"", odsSchema)); //$NON-NLS-1$
			// On an empty table MAX yields a single NULL, which getInt reads as 0, so the first
			// component gets id 1. With a maximum of 41 the row is inserted as 42 and 42 is
			// returned.
			rs = psMax.executeQuery();
			
			if (rs.next()) {
				id = rs.getInt(1);
				
				// the new component gets the next id after the current maximum
				psInsert = dw.prepareStatement(String.format("INSERT INTO \"%s\".\"COMPONENT\" (\"COMPONENT_ID\", \"COMPONENT_CLASS_ID\", \"NAME\", \"SOURCE_ID\", \"REC_DATETIME\", \"ISSOFTDELETED\", \"PRODUCT_ID\", \"PARENT_COMPONENT_ID\", \"EXTERNAL_KEY1\", \"EXTERNAL_KEY2\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", odsSchema)); //$NON-NLS-1$
				psInsert.setInt(1, id + 1);
				psInsert.setInt(2, componentClassId);
				psInsert.setString(3, name);
				psInsert.setString(4, dataSourceId);		
				// REC_DATETIME is the JVM's current time, not a database timestamp.
				psInsert.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				psInsert.setBoolean(6, isSoftDeleted);
				// Product, parent component and both external keys are stored as -1.
				psInsert.setInt(7, -1);
				psInsert.setInt(8, -1);
				psInsert.setInt(9, -1);
				psInsert.setInt(10, -1);
				
				psInsert.execute();
				
				return (id + 1);
			}
			// Reached only when the MAX query returns no row; nothing is inserted and -1 is
			// returned.
			return id;
		} finally {
			if (rs != null) rs.close();
			if (psMax != null) psMax.close();
			if (psInsert != null) psInsert.close();
		}
		
	}

}
