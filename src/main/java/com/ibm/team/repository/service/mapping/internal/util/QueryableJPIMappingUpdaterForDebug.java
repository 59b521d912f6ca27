/*
 * Runs one select statement and returns its first two columns as a JPI-to-URL map, which the
 * update helper turns into per-row updates in debug mode. execute rewrites the statement with the
 * mediator's query rewriter, prepares it on the caller's connection, converts each value through
 * the provider, and closes the result set and statement before returning.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class QueryableJPIMappingUpdaterForDebug {
	/**
	 * INFO is set only when nothing else configured this logger, so the debug log of the statement
	 * stays silent by default.
	 */
	protected final static Logger LOGGER = Logger.getLogger(QueryableJPIMappingUpdaterForDebug.class);  static {
		if (LOGGER.getLevel() == null) {
			LOGGER.setLevel(Level.INFO);
		}
	}

	protected String selectStatement;
	
	public QueryableJPIMappingUpdaterForDebug(String selectStatement) {
		this.selectStatement = selectStatement;
	}

	private String getSQL() {
		return selectStatement;
	}

	public Map<String, String> execute(IDbProvider dbProvider, Connection connection, MediatorDependencies mediatorDependencies) throws TeamRepositoryException {

		String sql = getSQL();

		LOGGER.debug(sql);

		// The rewritten text, not the stored statement, is what gets prepared and run.
		String query = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);

		PreparedStatement ps;
		try {
			ps = connection.prepareStatement(query);
		} catch (SQLException e1) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e1);
		}

		Map<String, String> jpiToQueryableJPIMappingRow = new HashMap<String, String>(100);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String jpi = dbProvider.convertOutputStringData(rs.getString(1));
					String url = dbProvider.convertOutputStringData(rs.getString(2));

					// Duplicates keep the first URL: rows (a,u1) then (a,u2) leave a mapped to u1
					// and log an error for u2.
					if (jpiToQueryableJPIMappingRow.containsKey(jpi)) {
						LOGGER.error("URL already present" + url);
					} else {
						jpiToQueryableJPIMappingRow.put(jpi, url);
					}
				}

			}
		} catch (Exception e) {
			// Any error while reading becomes InternalRepositoryException, and the finally block
			// still closes both resources.
			throw new InternalRepositoryException(e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}

		return jpiToQueryableJPIMappingRow;
	}

	/**
	 * A failure to close is swallowed, so it cannot replace the returned map or an exception
	 * already being thrown.
	 */
	protected static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				rs = null;
			}
		}
	}

	protected static void closePreparedStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				ps = null;
			}
		}
	}
}
