/*
 * Reports JDBC database metadata for a pooled connection as one name-to-value map served over GET.
 * getInfo borrows a connection through the methods inherited from DbService, reads driver,
 * product, isolation, holdability, JDBC version and size limits from DatabaseMetaData, and hands
 * the connection back before returning. Two private helpers turn the integer isolation and
 * holdability codes into their constant names so the output is readable.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.repository.service.annotation.Service;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Servlet for getting DB info.
 *
 */
@RestResource(
	path="/info",
	messages="nls/messages"
)
@Service
public class DbInfoService extends DbService implements IDbInfoService {

	/**
	 * The wildcard path accepts any suffix under this resource, and the Traversable converter is
	 * applied to the returned map.
	 */
	@RestMethod(name="GET", path="/*",converters={Traversable.class})
	public Map getInfo() throws Exception {
		// Every connection taken here must go back through releaseConnection, which the finally
		// block ensures even when a metadata call throws.
		Connection c = getConnection();
		try {
			DatabaseMetaData dmd = c.getMetaData();
			// Both the database default isolation and the isolation set on this connection are
			// reported because they can differ; the JDBC version is joined from major and minor,
			// so 4 and 1 give "4.1".
			ObjectMap m = new ObjectMap()
				.append("url", dmd.getURL())
				.append("username", dmd.getUserName())
				.append("driverName", dmd.getDriverName())
				.append("driverVersions", dmd.getDriverVersion())
				.append("databaseProductName", dmd.getDatabaseProductName())
				.append("databaseProductVersion", dmd.getDatabaseProductVersion())
				.append("defaultTransactionIsolation", getTransactionIsolation(dmd.getDefaultTransactionIsolation()))
				.append("connectionTransactionIsolation", getTransactionIsolation(c.getTransactionIsolation()))
				.append("resultSetHoldability", getResultSetHoldability(dmd.getResultSetHoldability()))
				.append("jdbcVersion", dmd.getJDBCMajorVersion() + "." + dmd.getJDBCMinorVersion())
				.append("catalogTerm", dmd.getCatalogTerm())
				.append("maxBinaryLiteralLength", dmd.getMaxBinaryLiteralLength())
				.append("maxCatalogNameLength", dmd.getMaxCatalogNameLength())
				.append("maxCharLiteralLength", dmd.getMaxCharLiteralLength())
				.append("maxColumnNameLength", dmd.getMaxColumnNameLength())
				.append("maxColumnsInGroupBy", dmd.getMaxColumnsInGroupBy())
				.append("maxColumnsInIndex", dmd.getMaxColumnsInIndex())
				.append("maxColumnsInOrderBy", dmd.getMaxColumnsInOrderBy())
				.append("maxColumnsInSelect", dmd.getMaxColumnsInSelect())
				.append("maxColumnsInTable", dmd.getMaxColumnsInTable())
				.append("maxConnections", dmd.getMaxConnections())
				.append("maxCursorNameLength", dmd.getMaxCursorNameLength())
				.append("maxIndexLength", dmd.getMaxIndexLength())
				.append("maxProcedureNameLength", dmd.getMaxProcedureNameLength())
				.append("maxRowSize", dmd.getMaxRowSize())
				.append("maxSchemaNameLength", dmd.getMaxSchemaNameLength())
				.append("maxStatementLength", dmd.getMaxStatementLength())
				.append("maxStatements", dmd.getMaxStatements())
				.append("maxTableNameLength", dmd.getMaxTableNameLength())
				.append("maxTablesInSelect", dmd.getMaxTablesInSelect())
				.append("maxUserNameLength", dmd.getMaxUserNameLength());
			// The map holds only values already read, so nothing in it needs the connection after
			// it is released.
			return m;
		} finally {
			releaseConnection(c);
		}
	}

	/**
	 * Maps a Connection.TRANSACTION_* code to its constant name; a code matching none of the five
	 * comes back as its decimal text, so 4096 gives "4096".
	 */
	private String getTransactionIsolation(int ti) {
		switch (ti) {
			case Connection.TRANSACTION_NONE: return "TRANSACTION_NONE";
			case Connection.TRANSACTION_READ_COMMITTED: return "TRANSACTION_READ_COMMITTED";
			case Connection.TRANSACTION_READ_UNCOMMITTED: return "TRANSACTION_READ_UNCOMMITTED";
			case Connection.TRANSACTION_REPEATABLE_READ: return "TRANSACTION_REPEATABLE_READ";
			case Connection.TRANSACTION_SERIALIZABLE: return "TRANSACTION_SERIALIZABLE";
			default: return ti+"";
		}
	}

	/**
	 * Same approach for ResultSet holdability codes: the two known codes give their names,
	 * anything else its decimal string.
	 */
	private String getResultSetHoldability(int ti) {
		switch (ti) {
			case ResultSet.HOLD_CURSORS_OVER_COMMIT: return "HOLD_CURSORS_OVER_COMMIT";
			case ResultSet.CLOSE_CURSORS_AT_COMMIT: return "CLOSE_CURSORS_AT_COMMIT";
			default: return ti+"";
		}
	}
}
