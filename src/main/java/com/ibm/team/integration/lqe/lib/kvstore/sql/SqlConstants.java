/*
 * Holds the column names, per-database column types and String.format templates for a key-value
 * table with one row per name and key, plus a helper that decides whether an SQLException is a
 * constraint violation. The %s slots in each template take table names, column names or SQL
 * expressions when a provider formats it. The ? marks are JDBC parameters, bound in the order they
 * appear. Variants with a database suffix replace the default for that dialect's column types,
 * table options, timestamp keyword or paging syntax.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

public class SqlConstants 
{
	static final String COUNT_VAR = "count";

	/**
	 * Each row holds a name, a key, a binary value, a change timestamp and a version, and
	 * CREATE_SQL makes name plus key the primary key.
	 */
	static final String NAME_COL = "aname";
	static final String KEY_COL = "akey";
	static final String VALUE_COL = "avalue";
	static final String TS_COL = "changetimestamp";
	static final String VER_COL = "aversion";

	static final String NAME_COL_TYPE = "VARCHAR(256) NOT NULL";
	static final String NAME_COL_TYPE_MYSQL = "VARCHAR(255) NOT NULL";
	static final String NAME_COL_TYPE_ORACLE = "VARCHAR2(256) NOT NULL";
	static final String KEY_COL_TYPE = "VARCHAR(1048) NOT NULL";
	static final String KEY_COL_TYPE_MYSQL = "VARCHAR(255) NOT NULL";
	static final String KEY_COL_TYPE_ORACLE = "VARCHAR2(1048) NOT NULL";
	static final String VALUE_COL_TYPE_BLOB = "BLOB";
	static final String VALUE_COL_TYPE_BLOB_SQLSERVER = "VARBINARY(MAX)";
	static final String VALUE_COL_TYPE_BLOB_MYSQL = "LONGBLOB";
	static final String VALUE_COL_TYPE_BLOB_POSTGRESQL = "bytea";
	static final String VALUE_COL_TYPE_BLOB_DB2 = "BLOB(1G)";
	static final String TS_COL_TYPE = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP";
	static final String TS_COL_TYPE_SQLSERVER = "DATETIME DEFAULT CURRENT_TIMESTAMP";
	
	/**
	 * Unlike the other timestamp types, this DB2 type is not filled by default, so inserts must
	 * write the timestamp through the expression INSERT_SQL puts in its last slot.
	 */
	static final String TS_COL_TYPE_DB2 = "TIMESTAMP DEFAULT NULL";
	/**
	 * INSERT_SQL does not name the version column, so a new row starts at version 1 from this
	 * default.
	 */
	static final String VER_COL_TYPE = "BIGINT DEFAULT 1";
	static final String VER_COL_TYPE_ORACLE = "NUMBER(19) DEFAULT 1";
	
	/**
	 * SELECT * copies columns by position, so both tables need the same column order; the source
	 * table is left in place.
	 */
	static final String RENAME_SQL = "INSERT INTO %s SELECT * FROM %s";
	/**
	 * Copies only the rows of one name whose key matches the bound LIKE pattern.
	 */
	static final String COPY_SQL = "INSERT INTO %s SELECT * FROM %s WHERE %s=? AND %s LIKE ?";
	static final String UPDATE_COL_SQL = "UPDATE %s SET %s=? WHERE %s=?";
	
	/**
	 * Slots are: table, five column name/type pairs, the constraint-name suffix, the two primary
	 * key columns, then options. Example with table KV and empty options: CREATE TABLE KV (aname
	 * VARCHAR(256) NOT NULL, ..., CONSTRAINT sys_pk_KV PRIMARY KEY (aname, akey)) followed by a
	 * trailing space.
	 */
	static final String CREATE_SQL = "CREATE TABLE %s (%s %s, %s %s, %s %s, %s %s, %s %s, CONSTRAINT sys_pk_%s PRIMARY KEY (%s, %s)) %s";
	static final String CREATE_OPTS = "";
	static final String CREATE_OPTS_MYSQL = "ENGINE=InnoDB DEFAULT CHARSET=utf8";
	/**
	 * Carries its own %s for a database name, so it must be formatted before it is put into
	 * CREATE_SQL.
	 */
	static final String CREATE_OPTS_DB2 = "IN DATABASE %s";
	static final String DROP_SQL = "DROP TABLE %s";

	/**
	 * The last slot is an SQL expression, not a parameter, so only name, key and value are bound.
	 */
	static final String INSERT_SQL = "INSERT INTO %s (%s, %s, %s, %s) VALUES(?, ?, ?, %s)";
	static final String IMPORT_SQL = "INSERT INTO %s (%s, %s, %s, %s, %s) VALUES(?, ?, ?, ?, ?)";
	/**
	 * Parameters are new value, new version, name, key and expected version; if the stored version
	 * differs, no row is updated.
	 */
	static final String UPDATE_SQL = "UPDATE %s SET %s=?, %s=%s, %s=? WHERE %s=? AND %s=? AND %s=?";
	/**
	 * Skips the version check and raises the stored version by one in SQL; the timestamp variant
	 * binds the timestamp as the second parameter instead of using an expression.
	 */
	static final String UPDATE_FORCE_SQL = "UPDATE %s SET %s=?, %s=%s, %s=%s + 1 WHERE %s=? AND %s=?";
	static final String UPDATE_FORCE_SQL_WITH_TIMESTAMP = "UPDATE %s SET %s=?, %s=?, %s=%s + 1 WHERE %s=? AND %s=?";
	/**
	 * The plain delete needs a matching version; the force form below matches name and key only.
	 */
	static final String DELETE_SQL = "DELETE FROM %s WHERE %s=? AND %s=? AND %s=?";
	static final String DELETE_FORCE_SQL = "DELETE FROM %s WHERE %s=? AND %s=?";
	static final String DELETE_LIKE_SQL = "DELETE FROM %s WHERE %s=? AND %s LIKE ?";
	/**
	 * Removes rows whose timestamp is strictly earlier than the bound value.
	 */
	static final String DELETE_TS_SQL = "DELETE FROM %s WHERE %s=? AND %s LIKE ? AND %s < ?";

	/**
	 * Result columns come back as timestamp, key, value, version.
	 */
	static final String SELECT_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s=?";
	static final String EXISTS_SQL = "SELECT %s FROM %s WHERE %s=? AND %s=?";
	
	static final String SELECT_KEYS_SQL = "SELECT %s, %s FROM %s WHERE %s=? ORDER BY %s DESC";
	static final String SELECT_KEYS_LIKE_SQL = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ?";
	static final String SELECT_LIKE_NO_VER_SQL = "SELECT %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC";
	static final String SELECT_LIKE_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC";
	static final String SELECT_COUNT_SQL = "SELECT COUNT(%s) AS %s FROM %s WHERE %s=? AND %s LIKE ?";
	/**
	 * The newer bound is inclusive and the older bound is strict, and the between form includes
	 * both ends and sorts oldest first, unlike the others.
	 */
	static final String SELECT_TS_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? AND %s >= ? ORDER BY %s DESC";
	static final String SELECT_TS_OLDER_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? AND %s < ? ORDER BY %s DESC";
	static final String SELECT_TS_BETWEEN_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? AND %s >= ? AND %s <= ? ORDER BY %s ASC";

	static final String COUNT_LIKE_SQL = "SELECT COUNT(*) FROM %s WHERE %s=? AND %s LIKE ?";
	static final String COUNT_TS_SQL = "SELECT COUNT(*) FROM %s WHERE %s=? AND %s LIKE ? AND %s >= ?";
	/**
	 * Returns the one timestamp at a zero-based offset, newest first. The DB2 and Oracle forms use
	 * ROW_NUMBER, which starts at 1, so (?+1) shifts the bound offset; for offset 0 both bounds
	 * become rn 1, and the offset is bound twice.
	 */
	static final String LIMIT_SQL = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? ROWS FETCH NEXT ROW ONLY";
	static final String LIMIT_SQL_MYSQL = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC LIMIT 1 OFFSET ?";
	static final String LIMIT_SQL_SQLSERVER = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? ROWS FETCH NEXT 1 ROWS ONLY";
	static final String LIMIT_SQL_DB2 = "SELECT %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) AS rn, %s FROM %s WHERE %s=? AND %s LIKE ?) AS t WHERE rn BETWEEN (?+1) AND (?+1)";
	static final String LIMIT_SQL_ORACLE = "SELECT %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) rn, %s FROM %s WHERE %s=? AND %s LIKE ?) t WHERE rn >= (?+1) AND rn <= (?+1)";
	/**
	 * In the DB2 and Oracle forms the last two parameters are the first and last zero-based row
	 * indexes, not offset and count: offset 10 with 5 rows binds 10 and 14, giving rn 11 to 15.
	 */
	static final String OFFSET_LIKE_SQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	static final String OFFSET_LIKE_SQL_MYSQL = "SELECT %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? LIMIT ?";
	static final String OFFSET_LIKE_SQL_DB2 = "SELECT %s, %s, %s, %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) AS rn, %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ?) AS t WHERE rn BETWEEN (?+1) AND (?+1)";
	static final String OFFSET_LIKE_SQL_ORACLE = "SELECT %s, %s, %s, %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) rn, %s, %s, %s, %s FROM %s WHERE %s=? AND %s LIKE ?) t WHERE rn >= (?+1) AND rn <= (?+1)";

	static final String SELECT_COL_OFFSET_SQL = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	static final String SELECT_COL_OFFSET_SQL_MYSQL = "SELECT %s FROM %s WHERE %s=? AND %s LIKE ? ORDER BY %s DESC OFFSET ? LIMIT ?";
	static final String SELECT_COL_OFFSET_SQL_DB2 = "SELECT %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) AS rn, %s FROM %s WHERE %s=? AND %s LIKE ?) AS t WHERE rn BETWEEN (?+1) AND (?+1)";
	static final String SELECT_COL_OFFSET_SQL_ORACLE = "SELECT %s FROM (SELECT ROW_NUMBER() OVER(ORDER BY %s DESC) rn, %s FROM %s WHERE %s=? AND %s LIKE ?) t WHERE rn >= (?+1) AND rn <= (?+1)";
	
	static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
	/**
	 * DB2 writes the keyword with a space rather than an underscore.
	 */
	static final String CURRENT_TIMESTAMP_DB2 = "CURRENT TIMESTAMP";

	/**
	 * SQLState values that isConstraintViolation also accepts, for drivers that report a violation
	 * without that exception class.
	 */
	public static final String SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL = "23505";
	public static final String SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER = "23000";

	/**
	 * Walks the getNextException chain recursively and ends with false at the first null. Example:
	 * an exception with a null SQLState whose next exception has state 23505 yields true.
	 */
	public static boolean isConstraintViolation(SQLException e) {
		if (e == null) {
			return false;
		}

		// instanceof also covers the driver's subclasses.
		if (e instanceof SQLIntegrityConstraintViolationException) {
			return true;
		}

		// Other drivers report the violation only as an SQLState.
		String sqlState = e.getSQLState();
		if (SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL.equals(sqlState) || SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER.equals(sqlState)) {
			return true;
		}

		// Check the chained exceptions.
		return isConstraintViolation(e.getNextException());
	}
	
	/**
	 * Pages over the whole table with no name filter, and the caller supplies the column list and
	 * order. The DB2 and Oracle forms always sort descending and select *, so the rn column comes
	 * back as an extra first column.
	 */
	static final String SELECT_ALL_OFFSET_LIMIT_SQL = "SELECT %s FROM %s ORDER BY %s OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	static final String SELECT_ALL_OFFSET_LIMIT_SQL_MYSQL = "SELECT %s FROM %s ORDER BY %s OFFSET ? LIMIT ?";
	static final String SELECT_ALL_OFFSET_LIMIT_SQL_DB2 = "SELECT * FROM (SELECT (ROW_NUMBER() OVER(ORDER BY %s DESC)) AS rn, %s FROM %s) AS t WHERE rn BETWEEN (?+1) AND (?+1)";
	static final String SELECT_ALL_OFFSET_LIMIT_SQL_ORACLE = "SELECT * FROM (SELECT (ROW_NUMBER() OVER(ORDER BY %s DESC)) rn, %s FROM %s) t WHERE rn >= (?+1) AND rn <= (?+1)";

	/**
	 * Column and value lists are inserted verbatim, so the caller supplies any ? marks or
	 * literals.
	 */
	static final String INSERT_ALL = "INSERT INTO %s (%s) VALUES (%s) ";
	/**
	 * Has no WHERE clause, so it removes every row of the table.
	 */
	static final String DELETE_ALL = "DELETE FROM %s";
}
