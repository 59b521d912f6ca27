/*
 * Looks up integer ids in warehouse tables by matching an external key, a classification name or a
 * period start date. Each static method takes an open JDBC connection and a schema name, and falls
 * back to a default schema when that name is null or empty. It then puts the schema into quoted
 * SQL text, binds the lookup value as a parameter, and returns the id from the last matching row,
 * or -1 when no row matches. Each method closes its statement and result set in a finally block
 * and leaves the connection open for the caller.
 */
package com.ibm.team.datawarehouse.service.scm.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ScmDimension {

    /**
     * Schema used by every lookup except getDateId when the caller passes a null or empty schema
     * name.
     */
    private static String DEFAULT_ODS_SCHEMA = "RIODS";
    /**
     * Fallback schema for getDateId only, the one method that reads the date table.
     */
    private static String DEFAULT_DW_SCHEMA = "RIDW";

    /**
     * Matches the key against both COMPONENT and M_COMPONENT, where M_COMPONENT supplies
     * TARGET_COMPONENT_ID under the same column alias. UNION drops duplicate id and key pairs, so
     * a key found in both tables with the same id yields one row.
     */
    public static int getComponentId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
    	  if (ODSSchemaName == null || ODSSchemaName.length() == 0) {
          	ODSSchemaName = DEFAULT_ODS_SCHEMA;
          }
    	  PreparedStatement statement = null;
          ResultSet resultSet = null;
          try{
          	// Only the key is bound as a parameter; the schema name becomes part of the SQL text
          	// through String.format, inside double quotes, so its case is kept as given.
          	statement = dw.prepareStatement(String.format("SELECT \"COMPONENT_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"COMPONENT\" WHERE \"EXTERNAL_KEY2\" = ? " +
														"UNION " +
														"SELECT \"TARGET_COMPONENT_ID\" AS \"COMPONENT_ID\", \"EXTERNAL_KEY2\" FROM \"%s\".\"M_COMPONENT\" WHERE \"EXTERNAL_KEY2\" = ?", 
														ODSSchemaName, ODSSchemaName));
          	 statement.setString(1, externalKey2);
             statement.setString(2, externalKey2);
             // -1 means no row matched; callers must test for it, because it is returned rather
             // than thrown.
             int componentId = -1;
             resultSet = statement.executeQuery();
             // Every row overwrites the id, so the last row returned wins. If the two tables give
             // different ids for one key, the result depends on row order, which UNION does not
             // fix.
             while (resultSet.next()) {
             	componentId = resultSet.getInt(1);
             }
             return componentId;
          }finally {
		if (resultSet != null)
			resultSet.close();
			if(statement != null)
	    	  statement.close();		  
          }
      }
	  
	/**
	 * Same pattern against FILE_STREAM by EXTERNAL_KEY2; the NAME column is selected but never
	 * read.
	 */
	public static int getFileStreamId(Connection dw, String ODSSchemaName, String externalKey2) throws SQLException {
		if (ODSSchemaName == null || ODSSchemaName.length() == 0) {
          	ODSSchemaName = DEFAULT_ODS_SCHEMA;
          }
    	  PreparedStatement statement = null;
          ResultSet resultSet = null;
          try{
          	statement = dw.prepareStatement(String.format("SELECT	\"FILE_STREAM_ID\", \"NAME\", \"EXTERNAL_KEY2\" FROM \"%s\".\"FILE_STREAM\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName));
          	
          	 statement.setString(1, externalKey2);
             int fileStreamId = -1;
             resultSet = statement.executeQuery();
             while (resultSet.next()) {
            	 fileStreamId = resultSet.getInt(1);
             }
             return fileStreamId;
          }finally {
		if (resultSet != null)
			resultSet.close();
			if(statement != null)
	    	  statement.close();		  
          }
      }
	  
	/**
	 * Finds a file stream classification by its NAME rather than by an external key, returning -1
	 * if absent.
	 */
	public static int getFileStreamClassId(Connection dw, String ODSSchemaName, String name) throws SQLException {
		if (ODSSchemaName == null || ODSSchemaName.length() == 0) {
          	ODSSchemaName = DEFAULT_ODS_SCHEMA;
          }
    	  PreparedStatement statement = null;
          ResultSet resultSet = null;
          try{
          	statement = dw.prepareStatement(String.format("SELECT \"FILE_STREAM_CLASS_ID\", \"NAME\" FROM \"%s\".\"FILE_STREAM_CLASSIFICATION\" WHERE \"NAME\" = ?", ODSSchemaName));
          	
          	 statement.setString(1, name);
          	 int fileClassId = -1;
             resultSet = statement.executeQuery();
             while (resultSet.next()) {
            	 fileClassId = resultSet.getInt(1);
             }
             return fileClassId;
          }finally {
		if (resultSet != null)
			resultSet.close();
			if(statement != null)
	    	  statement.close();		  
          }
      }
	  
	  /**
	   * Finds a component classification id by exact NAME match, with the same last-row-wins and
	   * -1 rules.
	   */
	  public static int getComponentClassId(Connection dw, String ODSSchemaName, String name) throws SQLException {
	    	if (ODSSchemaName == null || ODSSchemaName.length() == 0) {
	        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
	        }
	      	PreparedStatement statement = null;
	        ResultSet resultSet = null;
	        try{
	        	statement = dw.prepareStatement(String.format("SELECT \"COMPONENT_CLASS_ID\", \"NAME\" FROM \"%s\".\"COMPONENT_CLASSIFICATION\" WHERE \"NAME\" = ?", ODSSchemaName));
	        	
	        	statement.setString(1, name);
	        	int componentClassId = -1;
	        	resultSet = statement.executeQuery();
	        	while (resultSet.next()) {
	        		componentClassId = resultSet.getInt(1);
	        	}
	            return componentClassId;
	        }finally {
				if (resultSet != null)
					resultSet.close();
				if(statement != null)
		    	  statement.close();		  
	        }
	   }
	  
	    /**
	     * Finds a file classification id by exact NAME match in the ODS schema.
	     */
	    public static int getFileClassId(Connection dw, String ODSSchemaName, String name) throws SQLException {
	  	  	if (ODSSchemaName == null || ODSSchemaName.length() == 0) {
	        	ODSSchemaName = DEFAULT_ODS_SCHEMA;
	        }
	      	PreparedStatement statement = null;
	        ResultSet resultSet = null;
	        try{
	        	statement = dw.prepareStatement(String.format("SELECT	\"FILE_CLASS_ID\", \"NAME\" FROM \"%s\".\"FILE_CLASSIFICATION\" WHERE \"NAME\" = ?", ODSSchemaName));
	        	
	        	statement.setString(1, name);
	        	int fileClassId = -1;
	        	resultSet = statement.executeQuery();
	        	while (resultSet.next()) {
	        		fileClassId = resultSet.getInt(1);
	        	}
	            return fileClassId;
	        }finally {
				if (resultSet != null)
					resultSet.close();
				if(statement != null)
		    	  statement.close();		  
	        }
	   }
	    /**
	     * Unlike the other lookups, this one defaults to the DW schema, because it reads the date
	     * dimension.
	     */
	    public static int getDateId(Connection dw, String DWSchemaName, Timestamp period) throws SQLException {
	    	if (DWSchemaName == null || DWSchemaName.length() == 0) {
	        	DWSchemaName = DEFAULT_DW_SCHEMA;
	        }
	      	PreparedStatement statement = null;
	        ResultSet resultSet = null;
	        try{
	        	statement = dw.prepareStatement(String.format("SELECT	\"DATE_ID\", \"PERIOD_START_DATE\" FROM \"%s\".\"D_DATE\" WHERE \"PERIOD_START_DATE\" = ?", DWSchemaName));
	        	java.sql.Timestamp date = period;
	        	// Binds the period as an SQL DATE built from the timestamp's milliseconds, and
	        	// compares it with PERIOD_START_DATE. A null period throws a NullPointerException
	        	// here, after the statement is prepared; the finally block still closes that
	        	// statement.
	        	statement.setDate(1, new java.sql.Date(date.getTime()));
	        	int dateId = -1;
	        	resultSet = statement.executeQuery();
	        	while (resultSet.next()) {
	        		dateId = resultSet.getInt(1);
	        	}
	            return dateId;
	        }finally {
				if (resultSet != null)
					resultSet.close();
				if(statement != null)
		    	  statement.close();		  
	        }
	   } 
}
