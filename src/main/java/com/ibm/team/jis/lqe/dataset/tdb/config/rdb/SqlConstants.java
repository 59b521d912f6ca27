/*
 * Holds the SQL templates, column names and column types the providers fill in with String.format.
 * It also decides whether an SQLException reports a constraint violation.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

public class SqlConstants {
	
	static final String CREATE_OPTS = "";
	static final String CREATE_OPTS_MYSQL = "ENGINE=InnoDB DEFAULT CHARSET=utf8";

	// DB2: create the tables in the given database; needs String.format with the database name.
	static final String CREATE_OPTS_DB2 = "IN DATABASE %s";

    /**
     * Placeholders in order: table, then four column name/type pairs, constraint suffix, key
     * column, create options. Example with default types and table SELECTIONS: CREATE TABLE
     * SELECTIONS (SELECTIONS_HASH CHAR(32) NOT NULL, SELECTIONS VARCHAR(4000) NOT NULL, ETAG
     * VARCHAR(4000), TRS_HASH CHAR(32), CONSTRAINT sys_pk_SELECTIONS PRIMARY KEY
     * (SELECTIONS_HASH)) followed by empty options.
     */
    public static final String CREATE_SELECTIONS_SQL =
            "CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s, %s %s, CONSTRAINT sys_pk_%s PRIMARY KEY (%s)) %s";

    /**
     * All three columns are NOT NULL, and the composite key allows one row per selections-hash and
     * selects-hash pair.
     */
    public static final String CREATE_SELECTS_SQL =
            "CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s NOT NULL, CONSTRAINT sys_pk_%s PRIMARY KEY (%s, %s)) %s";
    
    public static final String SELECTIONS_HASH_COL = "SELECTIONS_HASH";
    public static final String SELECTIONS_COL = "SELECTIONS";
    public static final String ETAG_COL = "ETAG";

    public static final String TRS_HASH_COL = "TRS_HASH";
    
    public static final String SELECTS_HASH_COL = "SELECTS_HASH";
    public static final String SELECTS_COL = "SELECTS";

    public static final String SELECTIONS_HASH_COL_TYPE = "CHAR(32)";

    public static final String SELECTIONS_COL_TYPE = "VARCHAR(4000)";

    public static final String SELECTS_HASH_COL_TYPE = "CHAR(32)";

    public static final String SELECTS_COL_TYPE = "VARCHAR(4000)";
    
    public static final String ETAG_COL_TYPE = "VARCHAR(4000)";
    public static final String TRS_HASH_COL_TYPE = "CHAR(32)";
    
    public static final String SELECTIONS_COL_TYPE_ORACLE = "VARCHAR2(4000)";
    public static final String SELECTS_COL_TYPE_ORACLE = "VARCHAR2(4000)";
	public static final String ETAG_COL_TYPE_ORACLE = "VARCHAR2(4000)";
	
	/**
	 * Joins selects rows (b) to selections rows (a) on the selections hash. It returns the
	 * selections text for every row whose selects hash matches the single parameter.
	 */
	static final String SELECT_SELECTIONS_FOR_SELECTED = "SELECT a.%s FROM %s b JOIN %s a ON b.%s=a.%s WHERE b.%s=?";
    /**
     * Shared shape: column to read, table, key column, with one bound key value.
     */
    public static final String SELECT_SELECTIONS_SQL = "SELECT %s FROM %s WHERE %s=?";
    public static final String SELECT_ETAG_SQL = "SELECT %s FROM %s WHERE %s=?";
    public static final String UPDATE_ETAG_SQL = "UPDATE %s SET %s=? WHERE %s=?";
    public static final String SELECT_TRS_SELECTIONS_SQL = "SELECT %s FROM %s WHERE %s=?";

    public static final String INSERT_SELECTIONS_SQL = "INSERT INTO %s (%s, %s, %s, %s) VALUES(?, ?, ?, ?)";

    public static final String DELETE_SELECTIONS_SQL = "DELETE FROM %s WHERE %s=?";
    public static final String DELETE_TRS_SELECTIONS_SQL = "DELETE FROM %s WHERE %s=?";
    
    // Statements for the selects table
    
    public static final String INSERT_SELECTS_SQL = "INSERT INTO %s (%s, %s, %s) VALUES(?, ?, ?)";
    /**
     * Appended to INSERT_SELECTS_SQL to extend the VALUES list. For two rows: INSERT INTO T (A, B,
     * C) VALUES(?, ?, ?), (?, ?, ?), with six parameters.
     */
    public static final String INSERT_SELECTS_SQL_CONT = ", (?, ?, ?)";

    // Oracle variant: rows are selected from dual and chained with union all. This starts the list only.
	public static final String INSERT_SELECTS_SQL_ORACLE = "INSERT INTO %s (%s, %s, %s) select ?, ?, ? from dual";
	/**
	 * For two rows: INSERT INTO T (A, B, C) select ?, ?, ? from dual union all select ?, ?, ? from
	 * dual.
	 */
	public static final String INSERT_SELECTS_SQL_CONT_ORACLE = " union all select ?, ?, ? from dual";

    /**
     * Removes every selects row for one selections hash; DELETE_SELECTS_SQL removes a single pair.
     */
    public static final String DELETE_ALL_SELECTS_SQL = "DELETE FROM %s WHERE %s=?";
    public static final String DELETE_SELECTS_SQL = "DELETE FROM %s WHERE %s=? AND %s=?";
    
    /**
     * SQLState values compared for exact equality against the state of each exception in the
     * chain.
     */
    private final static String SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL = "23505";
    private final static String SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER = "23000";
    
	/**
	 * Returns true for the SQLIntegrityConstraintViolationException type or either SQLState code,
	 * otherwise recurses along getNextException. Null and the end of the chain give false. The
	 * getCause chain is not inspected.
	 */
	public static boolean isConstraintViolation(SQLException e) {
		if (e == null) {
			return false;
		}
		
		/*
		 * Checking with instanceof rather than comparing class names
		 * also includes any derived exceptions.
		 */
		if (e instanceof SQLIntegrityConstraintViolationException) {
			return true;
		}
		
		// Other drivers report the violation only as an SQLState; compare for exact equality.
		String sqlState = e.getSQLState();
		if (sqlState != null) {
			// Postgresql
			if (sqlState.equals(SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL)) {
				return true;
			}
			// SQL Server
			if (sqlState.equals(SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER)) {
				return true;
			}
		}

		// Check the chained exceptions.
		SQLException firstCause = e.getNextException();
		if (firstCause != null) {
			return isConstraintViolation(firstCause);
		}

		return false;
	}
}
