package com.ibm.team.repository.service.internal.db.jdbcwrappers;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;
import com.ibm.team.repository.service.internal.rdb.JazzDataSourceConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stands in for a driver's connection while it is in use. Every call passes through to the
 * driver's connection and marks the time of last use; every statement handed out is kept, with its
 * SQL, until it is found closed, so that the statements a user left open can be reported when the
 * connection goes back to the pool.
 */
public class ConnectionLeakWrapper extends JazzDataSourceConnection implements IConnectionLeakWrapper {

	private static final Log log = LogFactory.getLog(ConnectionLeakWrapper.class);

	private final IDbProvider provider;
	private final long creationStart;
	private volatile long lastUse;

	/** The statements handed out and not yet seen closed, each with the SQL it was prepared with. */
	private final List<OpenStatement> openStatements = new ArrayList<OpenStatement>();

	private static final class OpenStatement {
		final Statement statement;
		final String sql;

		OpenStatement(Statement statement, String sql) {
			this.statement = statement;
			this.sql = sql;
		}
	}

	/**
	 * @param startTime when the connection was asked for, in ms; the connection's age counts from
	 *            then
	 */
	public ConnectionLeakWrapper(Connection connection, IDbProvider provider, long startTime) {
		super(connection);
		this.provider = provider;
		this.creationStart = startTime;
		this.lastUse = System.currentTimeMillis();
	}

	public long idleTime() {
		return System.currentTimeMillis() - lastUse;
	}

	public long lastUse() {
		return lastUse;
	}

	public long getCreationStart() {
		return creationStart;
	}

	public IDbProvider getProvider() {
		return provider;
	}

	/**
	 * Logs each statement still open, with its SQL where it was prepared with one, under the given
	 * message. The statements stay open; those found closed are forgotten.
	 */
	public void reportOpenStatements(String message) {
		List<String> open = new ArrayList<String>();
		synchronized (openStatements) {
			forgetClosedStatements();
			for (OpenStatement each : openStatements) {
				open.add(each.sql == null ? each.statement.toString() : each.sql);
			}
		}
		for (String each : open) {
			log.warn(message + ": statement not closed: " + each); //$NON-NLS-1$
		}
	}

	@Override
	protected Connection connection() {
		lastUse = System.currentTimeMillis();
		return super.connection();
	}

	@Override
	protected <T extends Statement> T opened(T statement, String sql) {
		synchronized (openStatements) {
			forgetClosedStatements();
			openStatements.add(new OpenStatement(statement, sql));
		}
		return statement;
	}

	/** Callers hold the lock of the list. */
	private void forgetClosedStatements() {
		Iterator<OpenStatement> iterator = openStatements.iterator();
		while (iterator.hasNext()) {
			Statement statement = iterator.next().statement;
			try {
				if (statement.isClosed()) {
					iterator.remove();
				}
			} catch (SQLException e) {
				// a statement that can no longer answer is gone with its connection
				iterator.remove();
			}
		}
	}
}
