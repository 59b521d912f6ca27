package com.ibm.team.datawarehouse.service.starjobs.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Lookups of dimension ids in the data warehouse (star) schema. A dimension row is found by its
 * NAME, a date by the PERIOD_START_DATE of its D_DATE row. Every lookup answers -1 when no row
 * matches. The statements built here take the looked-up value as their one parameter; the
 * lookups that are given a statement leave it open for the caller to reuse.
 */
public class ETLLookups {

	/**
	 * The id answered when no dimension row matches.
	 */
	private static final int NOT_FOUND = -1;

	private ETLLookups() {
	}

	/**
	 * @return the SQL that selects the id column of the dimension table row with the given NAME
	 */
	public static String lookupIdWithNameSQL(String schemaName, String idColumnName, String tableName) {
		return new StringBuilder("SELECT ").append(idColumnName) //$NON-NLS-1$
				.append(" FROM ").append(schemaName).append('.').append(tableName) //$NON-NLS-1$
				.append(" WHERE NAME = ?").toString(); //$NON-NLS-1$
	}

	public static String lookupVerdictIdSQL(String schemaName) {
		return lookupIdWithNameSQL(schemaName, "VERDICT_ID", "D_VERDICT"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String lookupTestCaseStateIdSQL(String schemaName) {
		return lookupIdWithNameSQL(schemaName, "STATE_ID", "D_TESTCASE_STATE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String lookupOsTypeSQL(String schemaName) {
		return lookupIdWithNameSQL(schemaName, "OS_TYPE_ID", "D_OS_TYPE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the SQL that selects the DATE_ID of the day that starts on the given date
	 */
	public static String lookupDateIdSQL(String schemaName) {
		return new StringBuilder("SELECT DATE_ID FROM ").append(schemaName) //$NON-NLS-1$
				.append(".D_DATE WHERE PERIOD_START_DATE = ?").toString(); //$NON-NLS-1$
	}

	/**
	 * Runs a statement made from {@link #lookupIdWithNameSQL(String, String, String)}.
	 * 
	 * @return the id of the row with the given name, or -1 if there is none (a null name matches
	 *         no row)
	 */
	public static int lookupIdFromName(Connection dw, String name, PreparedStatement query) throws SQLException {
		query.setString(1, name);
		return firstId(query);
	}

	/**
	 * Runs a statement made from {@link #lookupIdWithNameSQL(String, String, String)} or one of
	 * the lookups of a dimension by name above.
	 * 
	 * @return the id of the row with the given name, or -1
	 */
	public static int lookupDimensionId(Connection dw, String name, PreparedStatement query) throws SQLException {
		return lookupIdFromName(dw, name, query);
	}

	/**
	 * Runs a statement made from {@link #lookupOsTypeSQL(String)}.
	 * 
	 * @return the id of the operating system type, or -1
	 */
	public static int lookupOsType(Connection dw, String osType, PreparedStatement query) throws SQLException {
		return lookupIdFromName(dw, osType, query);
	}

	/**
	 * Runs a statement made from {@link #lookupDateIdSQL(String)}.
	 * 
	 * @return the DATE_ID of the day, or -1 if the date is null or has no day row
	 */
	public static int lookupDateId(Connection dw, Date date, PreparedStatement query) throws SQLException {
		if (date == null) {
			return NOT_FOUND;
		}
		query.setDate(1, date);
		return firstId(query);
	}

	/**
	 * @return the DATE_ID of the day of the timestamp (in the local time zone), or -1 if the
	 *         timestamp is null or its day has no row
	 */
	public static int getDateId(Connection dw, String schemaName, Timestamp timestamp) throws SQLException {
		if (timestamp == null) {
			return NOT_FOUND;
		}
		// The first ten characters of a Timestamp's text are its day: yyyy-mm-dd.
		Date day = Date.valueOf(timestamp.toString().substring(0, 10));
		PreparedStatement query = dw.prepareStatement(lookupDateIdSQL(schemaName));
		try {
			return lookupDateId(dw, day, query);
		} finally {
			query.close();
		}
	}

	/**
	 * @return the CUSTOMER_PRIORITY_ID of the customer priority with the given name, or -1
	 */
	public static int lookupCustomerPriorityId(Connection dw, String schemaName, String name) throws SQLException {
		return lookupOnce(dw, lookupIdWithNameSQL(schemaName, "CUSTOMER_PRIORITY_ID", "D_CUSTOMER_PRIORITY"), name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the PLATFORM_ID of the platform with the given name, or -1
	 */
	public static int lookupPlatformId(Connection dw, String schemaName, String name) throws SQLException {
		return lookupOnce(dw, lookupIdWithNameSQL(schemaName, "PLATFORM_ID", "D_PLATFORM"), name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int lookupOnce(Connection dw, String sql, String name) throws SQLException {
		PreparedStatement query = dw.prepareStatement(sql);
		try {
			return lookupIdFromName(dw, name, query);
		} finally {
			query.close();
		}
	}

	/**
	 * @return the first column of the first row as an int, or -1 when there is no row
	 */
	private static int firstId(PreparedStatement query) throws SQLException {
		ResultSet rs = query.executeQuery();
		try {
			if (rs.next()) {
				return rs.getInt(1);
			}
			return NOT_FOUND;
		} finally {
			rs.close();
		}
	}
}
