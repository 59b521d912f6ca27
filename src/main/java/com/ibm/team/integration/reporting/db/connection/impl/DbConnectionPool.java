package com.ibm.team.integration.reporting.db.connection.impl;

import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionFactory;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionPool;
import com.ibm.team.integration.reporting.db.connection.wrapper.DbConnection;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.exception.DbRetrayableAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.IDbDriver;
import com.ibm.team.integration.reporting.db.l10n.DbAccessMessages;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Database connection pool implementation to vend connections to the database.
 *
 */
public class DbConnectionPool extends AbstractPool<IDbConnection> implements IDbConnectionPool {

	private static final String CONNECTION_POOL_NAME = "JDBC connection pool";

	/// Define the maximum number of retries to use in case of a connection failure.
	private static final int MAX_CONNECTION_RETRIES = 2;
	/// Define the number of milliseconds to sleep in-between connection retries.
	private static final int CONNECTION_RETRY_SLEEP = 1000; // 1000 == 1 sec

	/// Default logger ... self-referencing.
	private static final Logger logger = Logger.getLogger(DbConnectionPool.class.getName());

	/// Connection factory that can provision connections to the database.
	private final IDbConnectionFactory connectionFactory;
	
	// Instance of the database driver
	private final IDbDriver dbDriver;

	/**
	 * A negative value turns off the age limit (see isUsable).
	 */
	private final long maxConnectionAgeMs;

	/**
	 * Connstructs the pool configuration parameters and the connection
	 * factory used to provision connections.
	 * 
	 * @param connectionFactory		{@link IDbConnectionFactory}
	 */
	public DbConnectionPool(IDbConnectionFactory connectionFactory, int maxEntries, int maxWaitMs, long maxAgeMs, IDbDriver dbDriver) {
		// Initialize the super class with the management properties and the
		// pool name.
		super(maxEntries, maxWaitMs, DbConnectionPool.CONNECTION_POOL_NAME);

		// Save the connection factory.
		this.connectionFactory = connectionFactory;
		
		// Save the Db Driver used.
		this.dbDriver = dbDriver;

		// Save the max connection age.
		this.maxConnectionAgeMs = maxAgeMs;

	} //contructor

	@Override
	protected IDbConnection createEntry() throws DbAccessException {
		// Passes this pool so the wrapper knows its owner. DbConnectionService uses that to route
		// release back here.
		final IDbConnection dbConnection = connectionFactory.createConnection(this);
		return dbConnection;
	}

	@Override
	public IDbDriver getDbDriver() {
		return this.dbDriver;
	}
	
	@Override
	public IDbConnection getConnection() throws DbAccessException {

		// Only getEntry failures count. An unusable connection is discarded and the loop tries
		// again without counting it.
		int numFailedAttempts = 0;

		while (true) {

			IDbConnection dbConnection = null;
			boolean errorOccurred = false;

			try {
				dbConnection = super.getEntry();
			}
			catch (DbAccessException e) {
				// Marks this pass as failed so the code below is skipped and the loop starts a new
				// attempt after the sleep.
				errorOccurred = true;

				++numFailedAttempts;

				// Don't try forever --- 2 times should be enough.
				if (numFailedAttempts >= MAX_CONNECTION_RETRIES) {
					throw e;
				}
				if (logger.isDebugEnabled()) {
					final StringBuilder sb = new StringBuilder("Failed connection attempt #").append(numFailedAttempts).append(": ");
					// Joins the message of the exception and each of its causes, separated by ";
					// ".
					Throwable t = e;
					while (t != null) {
						sb.append(t.getLocalizedMessage());

						t = t.getCause();
						if (t != null)
							sb.append("; ");
					}
					System.err.println(sb.toString());
				}
				// Sleep between retries.
				try {
					Thread.sleep(CONNECTION_RETRY_SLEEP);
				}
				catch (InterruptedException e1) {
					// An interrupt during the wait ends the retries at once.
					throw new DbAccessException("Connection retry interval interrupted.", e1);
				}
			}

			if (!errorOccurred) {
				// getEntry returned null without throwing, so no connection was free within the
				// max wait. This is reported as retryable and does not use up a retry.
				if (dbConnection == null) {
					final String maxWaitInMsString = Integer.toString(getMaxWaitMilliseconds());
					final String message = DbAccessMessages.getString("ERROR_DbConnectionPool_connectionNotAvailable", getLoggableDatabaseLocation(), maxWaitInMsString);
					logger.error(message);
					throw new DbRetrayableAccessException(message);
				}

				// Verify that connection is in a state to be reused.
				if (!isUsable(dbConnection)) {
					// Removes the stale entry from the pool before the next pass, which may hand
					// out or create another.
					super.discardEntry(dbConnection);
					continue;
				}

				return dbConnection;
			}
		}
	}

	/**
	 * Expects a DbConnection wrapper from this pool's factory; the cast fails for any other
	 * IDbConnection.
	 */
	@Override
	public void releaseConnection(IDbConnection dbConnection) {
		// Report any open statements attached to the connection.
		((DbConnection) dbConnection).reportOpenStatements("Returning connection to the pool");

		/*
		 * If the connection is out of auto-commit mode, then try and roll-back
		 * any open transaction. The intent is to ensure that the connection is
		 * roll-backed prior to returning it to the pool.
		 */
		final Connection sqlConnection = dbConnection.getConnection();
		try {
			// Rollback must come before setAutoCommit(true). Under JDBC, turning auto-commit on
			// commits any open transaction. Both steps only warn on failure, and the connection is
			// still returned to the pool.
			if (!sqlConnection.getAutoCommit())
				sqlConnection.rollback();
		}
		catch (SQLException e) {
			// Just warn that the rollback failed.  There are cases when
			// the 'rollback' may fail due to an error in the current unit
			// of work.
			logger.warn("SQLException during rollback of incomplete transaction.", e);
		}

		/*
		 * Ensure that the connection is back in auto-commit mode.
		 */
		try {
			sqlConnection.setAutoCommit(true);
		}
		catch (SQLException e) {
			// Just warn the root-cause of this problem ... so that it gets in
			// the logs. A subsequent use of the connection should give a root-
			// cause as to what may have made the attempt early in the lifecycle
			// of the 'dbConnection' (IDbConnection) fail.
			logger.warn("SQLException during reset of auto-commit.", e);
		}

		// Return the connection to the pool.
		super.releaseEntry(dbConnection);

		// All done.
		return;
	} //releaseConnection

	/**
	 * Hands the entry back to the pool, then closes it in flushEntry after rolling back any open
	 * transaction.
	 */
	@Override
	public void discardConnection(IDbConnection dbConnection) throws DbAccessException {
		// Report any open statements attached to the connection.
		((DbConnection) dbConnection).reportOpenStatements("Discarding connection ... returning to the pool");

		/*
		 * Return the connection to the pool's management while we attempt to
		 * flush it from the pool.
		 */
		super.discardEntry(dbConnection);

		/*
		 * Flush the connection from the pool (i.e., close of the connection and
		 * hence making the connection resources available to other memory
		 * resources.
		 */
		flushEntry(dbConnection);

		// All done.
		return;
	} //discardConnection

	public String getLoggableDatabaseLocation() {
		return connectionFactory.getLoggableDatabaseLocation();
	} //getLoggableDatabaseLocation

	/**
	 * Flush all connection entries from the pool and close the factory.
	 */
	public void close() {
		/*
		 * Flush all connections from the pool.
		 */
		super.flushAll();

		// Close the connection factory.
		connectionFactory.close();

		// All done.
		return;
	} //close

	/**
	 * Returns true if connection is usable/reusable; otherwise, it returns
	 * false.
	 * 
	 * @param dbConnection
	 * @return true if the connection can be reused
	 */
	private boolean isUsable(IDbConnection dbConnection) {
		if (dbConnection == null) {
			throw new IllegalArgumentException("The connection parameter must not be null.");
		}

		// Handle time limit for connections.  If the connection
		// is older than the specified max-age then close the 
		// connection and discard.
		final long ageMs = System.currentTimeMillis() - dbConnection.getCreationTime();
		// Age is checked first, so a connection past its max age is closed even if it was used a
		// moment ago. Example: max age 3,600,000 and created 3,700,000 ms ago gives ageMs
		// 3,700,000 > 3,600,000, so it is closed and rejected.
		if (this.maxConnectionAgeMs >= 0 && ageMs > this.maxConnectionAgeMs) {
			if (logger.isDebugEnabled()) {
				String cid = dbConnection.toString();
				// Keeps only the text from the last '@' on, so log lines stay short.
				if (cid.indexOf('@') != -1) {
					cid = cid.substring(cid.lastIndexOf('@'));
				}
				final String msg = String.format("[%s,%s] Closing connection [%s] that is %s ms old",
						getCurrentPoolSize(),
						getAllocatedCount(),
						cid,
						ageMs);
				System.err.println(msg);
			}
			try {
				((DbConnection) dbConnection).close();
			}
			catch (SQLException e) {
				if (logger.isDebugEnabled()) {
					System.err.println("Closing old connection caused exception:  " + e.getLocalizedMessage());
				}
			}

			// Connection needs to be discarded.
			return false;
		}

		// Revalidate connections that have been idle for more than a minute,
		// even if they are not old.
		if (dbConnection.getIdleTime() > (60 * 1000) /* 1 minute */) {
			// An idle connection is only trusted after a keep-alive round trip. If the keep-alive
			// fails, it is closed and rejected.
			if (logger.isDebugEnabled()) {
				String cid = dbConnection.toString();
				if (cid.indexOf('@') != -1) {
					cid = cid.substring(cid.lastIndexOf('@'));
				}
				final String msg = String.format("[%s,%s] Revalidation connection [%s] that has idled for %s ms",
						getCurrentPoolSize(),
						getAllocatedCount(),
						cid,
						dbConnection.getIdleTime());
				System.err.println(msg);
			}
			// Perform a ping to the database. 
			try {
				this.getDbDriver().performKeepAliveOperation(dbConnection.getConnection());
				return true;
			}
			catch (SQLException e) {
				if (logger.isDebugEnabled()) {
					System.err.println("Revalidating connection caused exception:  " + e.getLocalizedMessage());
				}
				try {
					((DbConnection) dbConnection).close();
				}
				catch (SQLException e2) {
					if (logger.isDebugEnabled()) {
						System.err.println("Closing bad connection caused exception:  " + e2.getLocalizedMessage());
					}
				}
				// Connection should be discarded.
				return false;
			}
		} else {
			// A recently used connection gets only a local isClosed() check, with no round trip. A
			// failing check counts as unusable.
			try {
				boolean isClosed = dbConnection.isClosed();
				if ( isClosed ) {
					// Connection should be discarded.
					if (logger.isDebugEnabled()) {
						System.err.println("Database connection is closed.  Will be removed from pool.");
					}
					return false;
				}
			} catch (SQLException e) {
				if (logger.isDebugEnabled()) {
					System.err.println("Checking connection closed status caused exception:  " + e.getLocalizedMessage());
				}
				return false;
			}
		}

		return true;
	} //isUsable

	/**
	 * Null is ignored. Errors are logged, never thrown, so flushing one entry cannot stop a
	 * flushAll. Driver "disconnected" exceptions are expected here and not logged.
	 */
	protected void flushEntry(IDbConnection dbConnection) {
		if (dbConnection == null) {
			return;
		}

		final Connection sqlConnection = dbConnection.getConnection();
		try {
			/*
			 * If the auto-commit is turned off for the connection then try to
			 * roll-back the transaction as part of the close.
			 */
			if (!sqlConnection.getAutoCommit())
				sqlConnection.rollback();

			/*
			 * Close the connection.
			 */
			((DbConnection) dbConnection).close();
		}
		catch (SQLException e) {
			if (!getDbDriver().isDisconnectedException(e)) {
				// Log the standard, state and error code.
				final String msg = MessageFormat.format("Failure during entry flush.  SQLState:  {0}, Error code:  {1}", e.getSQLState(), e.getErrorCode());
				logger.error(msg, e);
			}
		}
		catch (Exception e) {
			logger.error("Failure during entry flush.", e);
		}
	} //flushEntry
} //class DbConnectionPool
