package com.ibm.team.repository.service.internal.db.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A database as one JDBC connection sees it: runs queries into text tables
 * and answers, from the connection's metadata, which tables, views and indexes
 * a schema holds. The connection belongs to the caller and is never closed
 * here.
 */
public class JdbcDB implements IDbUtilStrings {

	private static final Log logger = LogFactory.getLog(JdbcDB.class);

	private static final String[] TABLE_TYPES = { TABLE };
	private static final String[] VIEW_TYPES = { VIEW };

	private final Connection connection;

	public JdbcDB(Connection connection) {
		this.connection = connection;
	}

	public Connection connection() {
		return connection;
	}

	/**
	 * Runs the query and formats its rows as a text table, with a header of
	 * the column names and a number for each row.
	 *
	 * @return the table, or an empty string when the query has no rows
	 */
	public String executeQuery(String query) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(query);
		try {
			ResultSet rs = ps.executeQuery();
			try {
				ResultFormatter formatter = new ResultFormatter(rs);
				List data = formatter.toList();
				// the list holds the column widths and names ahead of the rows
				if (data.size() <= 2) {
					return EMPTY_STRING;
				}
				StringBuffer b = new StringBuffer();
				b.append(NL);
				formatter.printColumnsOn(b, data);
				return b.toString();
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * @return whether the schema holds a table of that name
	 */
	public boolean doesTableExist(String schema, String tableName) throws SQLException {
		return containsIgnoreCase(dbTables(schema), tableName);
	}

	/**
	 * @return whether the table of the schema has an index of that name
	 */
	public boolean doesIndexExist(String schema, String tableName, String indexName) throws SQLException {
		return containsIgnoreCase(dbIndexes(schema, tableName), indexName);
	}

	/**
	 * @return the names of the tables of the schema
	 */
	public List<String> dbTables(String schema) throws SQLException {
		return namesOf(schema, TABLE_TYPES);
	}

	/**
	 * @return the names of the views of the schema
	 */
	public List<String> dbViews(String schema) throws SQLException {
		return namesOf(schema, VIEW_TYPES);
	}

	/**
	 * Logs the name and version of the database product and of the driver.
	 */
	public void showDbProductInfo() throws SQLException {
		DatabaseMetaData md = connection.getMetaData();
		logger.info("database: " + md.getDatabaseProductName() + SPACE + md.getDatabaseProductVersion() //$NON-NLS-1$
				+ ", driver: " + md.getDriverName() + SPACE + md.getDriverVersion()); //$NON-NLS-1$
	}

	/**
	 * Logs the URL of the connection.
	 */
	public void showURL() throws SQLException {
		logger.info("url: " + connection.getMetaData().getURL()); //$NON-NLS-1$
	}

	/**
	 * Logs the tables of the schema with their indexes, and its views.
	 */
	public void showDbStateFor(String schema) throws SQLException {
		StringBuffer b = new StringBuffer();
		b.append("schema ").append(schema).append(NL); //$NON-NLS-1$
		for (Iterator<String> it = dbTables(schema).iterator(); it.hasNext();) {
			String table = it.next();
			b.append(TAB).append(TABLE).append(SPACE).append(table).append(ARROW).append(dbIndexes(schema, table)).append(NL);
		}
		for (Iterator<String> it = dbViews(schema).iterator(); it.hasNext();) {
			b.append(TAB).append(VIEW).append(SPACE).append(it.next()).append(NL);
		}
		logger.info(b.toString());
	}

	private List<String> namesOf(String schema, String[] types) throws SQLException {
		List<String> names = new ArrayList<String>();
		DatabaseMetaData md = connection.getMetaData();
		ResultSet rs = md.getTables(null, schemaPattern(md, schema), null, types);
		try {
			while (rs.next()) {
				names.add(rs.getString(TABLE_NAME));
			}
		} finally {
			rs.close();
		}
		return names;
	}

	private List<String> dbIndexes(String schema, String tableName) throws SQLException {
		List<String> names = new ArrayList<String>();
		DatabaseMetaData md = connection.getMetaData();
		ResultSet rs = md.getIndexInfo(null, schemaPattern(md, schema), identifier(md, tableName), false, true);
		try {
			while (rs.next()) {
				String name = rs.getString(INDEX_NAME);
				// statistics rows have no index name
				if (name != null && !names.contains(name)) {
					names.add(name);
				}
			}
		} finally {
			rs.close();
		}
		return names;
	}

	/**
	 * Metadata lookups take names the way the database stores them.
	 */
	private static String schemaPattern(DatabaseMetaData md, String schema) throws SQLException {
		return schema == null ? null : identifier(md, schema);
	}

	private static String identifier(DatabaseMetaData md, String name) throws SQLException {
		if (md.storesUpperCaseIdentifiers()) {
			return name.toUpperCase(java.util.Locale.ENGLISH);
		}
		if (md.storesLowerCaseIdentifiers()) {
			return name.toLowerCase(java.util.Locale.ENGLISH);
		}
		return name;
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for (String each : names) {
			if (each.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
