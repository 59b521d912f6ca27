package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.ResultSetList;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Common servlet for all database-related services.
 *
 */
@Service(
	requiredServices = { IConnectionPoolService.class }
)
class DbService extends DebugRestServlet {

 	/**
 	 * Convenience method for getting a connection from the connection pool.
 	 *
 	 * Connections should be released using releaseConnection(Connection).
 	 */
 	protected Connection getConnection() throws Exception {
 		// Every caller must pair this with releaseConnection in a finally block.
 		return getConnectionPoolService().getConnectionPool().getConnection();
 	}

 	/**
 	 * Releases a JDBC connection back to the connection pool.
 	 *
 	 * @param c The connection to release.
 	 */
 	protected void releaseConnection(Connection c) throws Exception {
 		getConnectionPoolService().getConnectionPool().releaseConnection(c);
 	}

 	/**
 	 * Returns the connection pool service.
 	 */
 	protected IConnectionPoolService getConnectionPoolService() throws Exception {
 		return getService(IConnectionPoolService.class);
 	}

	/**
	 * Execute a SELECT statement and return the results.
	 *
	 * @param c Database connection object.
	 * @param sql SQL statement.
	 * @param args SQL parameters.
	 * @return A collection of maps representing the resultset, or null if the query failed.
	 */
	protected static ResultSetList query(Connection c, String sql, Object... args) {
		try {
			// A PreparedStatement is used only when arguments are given. Parameters are bound
			// 1-based in order.
			if (args.length > 0) {
				PreparedStatement ps = c.prepareStatement(sql);
				try {
					for (int i = 0; i < args.length; i++)
						ps.setObject(i+1, args[i]);
					return new ResultSetList(ps.executeQuery(), 0, 9999, false);
				} catch (SQLException e) {
					return null;
				} finally {
					// Runs only after the ResultSetList has been built. Closing a statement also
					// closes its result set.
					ps.close();
				}
			}

			Statement st = c.createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				return new ResultSetList(rs, 0, 9999, false);
			} catch (SQLException e) {
				return null;
			} finally {
				st.close();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns only the first row in a resultset.
	 *
	 * @param c Database connection object.
	 * @param sql SQL statement.
	 * @param args SQL parameters.
	 * @return A map representing the first row, or null if there are no rows or the query failed.
	 */
	protected static Map<String,Object> queryOneRow(Connection c, String sql, Object... args) {
		ResultSetList rsl = query(c, sql, args);
		// Callers cannot tell a failed query from an empty result; both give null.
		if (rsl == null || rsl.size() == 0)
			return null;
		return rsl.get(0);
	}
}
