/*
 * Holds the SQL templates, column names and column types for the selections and selects tables. In
 * the templates, %s marks a slot for a table or column name and ? marks a JDBC parameter. Oracle
 * gets its own string types and multi-row insert form.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class SqlConstants {

	/**
	 * An empty suffix used when a vendor needs no table options.
	 */
	static final String CREATE_OPTS = ""; //$NON-NLS-1$
    static final String CREATE_OPTS_MYSQL = "ENGINE=InnoDB DEFAULT CHARSET=utf8"; //$NON-NLS-1$
    /**
     * The slot takes a database name.
     */
    static final String CREATE_OPTS_DB2 = "IN DATABASE %s"; //$NON-NLS-1$
    /**
     * Creates the selections table with two NOT NULL columns, two nullable ones and a
     * single-column primary key.
     */
    public static final String CREATE_SELECTIONS_SQL = "CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s, %s %s, CONSTRAINT sys_pk_%s PRIMARY KEY (%s)) %s"; //$NON-NLS-1$
    /**
     * Creates the selects table with three NOT NULL columns and a two-column primary key.
     * Inserting a key that already exists raises the integrity error that the insert code
     * tolerates.
     */
    public static final String CREATE_SELECTS_SQL = "CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s NOT NULL, CONSTRAINT sys_pk_%s PRIMARY KEY (%s, %s)) %s"; //$NON-NLS-1$

    public static final String SELECTIONS_HASH_COL = "SELECTIONS_HASH"; //$NON-NLS-1$
    public static final String SELECTIONS_COL = "SELECTIONS"; //$NON-NLS-1$
    public static final String ETAG_COL = "ETAG"; //$NON-NLS-1$
    public static final String TRS_HASH_COL = "TRS_HASH"; //$NON-NLS-1$
    public static final String SELECTS_HASH_COL = "SELECTS_HASH"; //$NON-NLS-1$
    public static final String SELECTS_COL = "SELECTS"; //$NON-NLS-1$

    /**
     * 32 characters fit an MD5 hex digest exactly.
     */
    public static final String SELECTIONS_HASH_COL_TYPE = "CHAR(32)"; //$NON-NLS-1$
    public static final String SELECTIONS_COL_TYPE = "VARCHAR(4000)"; //$NON-NLS-1$
    public static final String SELECTS_HASH_COL_TYPE = "CHAR(32)"; //$NON-NLS-1$
    public static final String SELECTS_COL_TYPE = "VARCHAR(4000)"; //$NON-NLS-1$
    public static final String ETAG_COL_TYPE = "VARCHAR(4000)"; //$NON-NLS-1$
    public static final String TRS_HASH_COL_TYPE = "CHAR(32)"; //$NON-NLS-1$

    public static final String SELECTIONS_COL_TYPE_ORACLE = "VARCHAR2(4000)"; //$NON-NLS-1$
    public static final String SELECTS_COL_TYPE_ORACLE = "VARCHAR2(4000)"; //$NON-NLS-1$
    public static final String ETAG_COL_TYPE_ORACLE = "VARCHAR2(4000)"; //$NON-NLS-1$

    public static final String SELECT_SELECTIONS_SQL = "SELECT %s FROM %s WHERE %s=?"; //$NON-NLS-1$
    public static final String SELECT_ETAG_SQL = "SELECT %s FROM %s WHERE %s=?"; //$NON-NLS-1$
    public static final String UPDATE_ETAG_SQL = "UPDATE %s SET %s=? WHERE %s=?"; //$NON-NLS-1$
    public static final String SELECT_TRS_SELECTIONS_SQL = "SELECT %s FROM %s WHERE %s=?"; //$NON-NLS-1$
    /**
     * The four parameters are bound as the name hash, the name, the etag and the TRS hash.
     */
    public static final String INSERT_SELECTIONS_SQL = "INSERT INTO %s (%s, %s, %s, %s) VALUES(?, ?, ?, ?)"; //$NON-NLS-1$
    public static final String DELETE_SELECTIONS_SQL = "DELETE FROM %s WHERE %s=?"; //$NON-NLS-1$
    public static final String DELETE_TRS_SELECTIONS_SQL = "DELETE FROM %s WHERE %s=?"; //$NON-NLS-1$
    /**
     * Followed by one continuation per extra row. For example, the base plus two continuations
     * inserts three rows with nine parameters.
     */
    public static final String INSERT_SELECTS_SQL = "INSERT INTO %s (%s, %s, %s) VALUES(?, ?, ?)";//$NON-NLS-1$
    public static final String INSERT_SELECTS_SQL_CONT = ", (?, ?, ?)"; //$NON-NLS-1$
    /**
     * Oracle form: each row is a SELECT from dual, and rows are joined by the UNION ALL
     * continuation below.
     */
    public static final String INSERT_SELECTS_SQL_ORACLE = "INSERT INTO %s (%s, %s, %s) select ?, ?, ? from dual";//$NON-NLS-1$
    public static final String INSERT_SELECTS_SQL_CONT_ORACLE = " union all select ?, ?, ? from dual"; //$NON-NLS-1$
    public static final String DELETE_ALL_SELECTS_SQL = "DELETE FROM %s WHERE %s=?"; //$NON-NLS-1$
    /**
     * Takes two keys, the selections hash and the selects hash, to remove a single pair.
     */
    public static final String DELETE_SELECTS_SQL = "DELETE FROM %s WHERE %s=? AND %s=?"; //$NON-NLS-1$

    /**
     * SQLState values compared with getSQLState when a driver throws a plain SQLException for a
     * duplicate key.
     */
    public static final String SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL = "23505";
    public static final String SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER = "23000";
}
