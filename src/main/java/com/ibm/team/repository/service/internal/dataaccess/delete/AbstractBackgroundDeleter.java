package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Abstract body of work for a background deletion.
 *
 * This is basically boiler plate code that handles the multiple strategies
 * for deletion.  Specifically, it handles deletion for most databases with a
 * scalar subquery, and for Derby with a select together with delete by key.
 * The subclasses specify the actual delete statement.
 */
public abstract class AbstractBackgroundDeleter {
    /**
     * Caps how many Derby keys one select may return. The keys list is presized to this, and any
     * remaining rows are picked up by the next select.
     */
    private final int MAX_ROWS = 64;
    private final int MAX_LOOPS = 10;
    /**
     * Base retry delay. The wait after attempt n is LOOP_DELAY * n, so ten attempts with no
     * progress wait 1+2+...+10 = 55 seconds in total.
     */
    private final int LOOP_DELAY = 1000;  // milliseconds

    static final String SQLSTATE40 = "40";
    static final String SQLSTATE57 = "57";
    static final String SQLSTATE02 = "02";

	private final String ownerIdValue;
	/**
	 * Compared before and after each attempt in run() to detect progress. The code here never
	 * resets it, so it keeps growing across retries.
	 */
	private int numDeleted = 0;    // number deleted during a single run()
	private final List<String> keys = new ArrayList<String>(MAX_ROWS);
	protected int batchSize = 1024; // used for scalar subquery based databases

	protected AbstractBackgroundDeleter(String ownerIdValue) {
		this.ownerIdValue = ownerIdValue;
	}

	/**
	 * Log the message only if the subclass has returned a logger.
	 *
	 * @param message  The message to log.
	 * @param t An exception to log, or null.
	 */
	protected void logDebugMessage(String message, Throwable t)
	{
		Log logger = getDeletionLogger();
		if (logger != null) {
			if (t == null)
				logger.debug(message);
			else
				logger.debug(message, t);
		}
	}

	/**
	 * {@code AbstractBackgroundDeleter} defaults to not logging at all.  Override
	 * if logging desired.
	 *
	 * @return A logger to use, or null, which is the default if not overridden.
	 */
	protected Log getDeletionLogger() {
		return null;  // don't log by default
	}

	protected void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Carry out the deletion, including retries.
	 *
	 * @param conn Connection to use throughout our work.
	 * @param rewriter Query rewriter to use for statement modification if necessary.
	 * 
	 * @return true, if the work finished.  false if we know we didn't
	 *         finish.
	 * @throws SQLException If any exception other than class 40 or 57 occurs.
	 * 
	 */
	public boolean run(Connection conn,
					   RepositoryQueryRewriter rewriter)
		throws SQLException, InternalRepositoryException
	{
		// With autocommit on, each delete commits by itself. A failure in a later batch leaves
		// earlier batches deleted, and the retry only sees the remaining rows.
		conn.setAutoCommit(true);
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		conn.setTransactionIsolation(dbProvider.readUncommitted());
		String vendorName = dbProvider.getName();

		int loop = 1;
		while (loop <= MAX_LOOPS) {
			// Snapshot used after the sleep to decide whether this attempt made any progress.
			int initialNumDeleted = numDeleted;
			try {
				if (vendorName.equalsIgnoreCase("derby"))
					doItDerby(conn, rewriter, dbProvider);
				else {
					doIt(conn, rewriter, dbProvider);
				}
				return true;
			} catch (SQLException e) {
				// Only SQLSTATE classes 40 and 57 lead to a sleep and another attempt. Any other
				// SQLException is logged and rethrown to the caller.
				if (e.getSQLState().startsWith(SQLSTATE40)) {
					logDebugMessage("AbstractBackgroundDeleter sql class 40 error", e);
				} else if (e.getSQLState().startsWith(SQLSTATE57)) {
					logDebugMessage("AbstractBackgroundDeleter sql class 57 error", e);
				} else {
					logDebugMessage("AbstractBackgroundDeleter unexpected sql error", e);
					throw e;
				}
			}
			
			try {
				// The backoff grows linearly: 1000 ms after the first failed attempt, 2000 ms
				// after the second, and so on.
				Thread.sleep(LOOP_DELAY * loop);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag so the caller can still see it. Returns false
				// because the work is not known to be finished.
				Thread.currentThread().interrupt();
				logDebugMessage("AbstractBackgroundDeleter interrupted", ex);
				return false;
			}
			
			// Adjust the loop control back toward the beginning if we've made
			// forward progress.
			if ((initialNumDeleted < numDeleted))
				loop = 0;
			loop++;
		}
		// Reached only after ten consecutive failed attempts with no progress between them.
		return false;
	}

	/**
	 * Do the actual deletion one batch-size at a time, using a scalar
	 * subquery to populate each batch.
	 *
	 * @param conn Connection to use.
	 * @param rewriter To rewrite query.
	 */
	protected void doIt(Connection conn,
						RepositoryQueryRewriter rewriter,
						IDbProvider dbProvider)
		throws SQLException
	{
		// Starts at -1 so the loop condition is only tested after the first real delete.
		int lastDeleteCount = -1;
		do {
			logDebugMessage("AbstractBackgroundDeleter batchSize: " + batchSize, null);
			try {
				lastDeleteCount = runDelete(conn, rewriter, dbProvider); // Tx is implicit
				numDeleted += lastDeleteCount;
			} catch (SQLException e) {
				throw e;
			}
		} while (lastDeleteCount >= batchSize);
		// Runs only after every batch succeeded. If it fails, the retry runs doIt again, finds 0
		// rows to delete, and marks once more.
		markWorkDone(conn, dbProvider);
		++numDeleted;
	}

	/**
	 * Do the actual deletion one batch-size at a time, using a select
	 * to populate each batch.  This function exists for Derby which
	 * doesn't have a scalar subquery feature.
	 *
	 * @param conn Connection to use.
	 * @param rewriter To rewrite query.
	 */
	private void doItDerby(Connection conn,
						   RepositoryQueryRewriter rewriter,
						   IDbProvider dbProvider)
		throws SQLException
	{
		// Keys left over from a failed pass are reused, so after a retry the same keys are walked
		// again from the start.
		while (selectKeys(conn, rewriter)) {
			logDebugMessage("AbstractBackgroundDeleter numKeys: " + keys.size(), null);
			Iterator<String> itr = keys.iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				try {
					runDelete(conn, rewriter, dbProvider, key); // Tx is implicit
				} catch (SQLException e) {
					// A class 02 (no data) SQLSTATE means the row is already gone, so it is logged
					// and skipped. Anything else propagates to run().
					if (!e.getSQLState().startsWith(SQLSTATE02))
						throw e;
					logDebugMessage("AbstractBackgroundDeleter sql class 2 error", e);
				}
				// Counted even when the row was already gone, so a pass over stale keys still
				// counts as progress.
				++numDeleted;
			}
			// Cleared only after the whole list is processed. An exception part way through leaves
			// all keys in place for the next attempt.
			keys.clear();
		}
	}

	/**
	 * Set the appropriate flag indicating this deletion is complete.
	 *
	 * @param conn Connection to use
	 */
	private void markWorkDone(Connection conn, IDbProvider dbProvider)
		throws SQLException
	{
		String sql = getDoneStatement();
		// A null statement means the subclass does no completion marking.
		if (sql == null)
			return;

		PreparedStatement ps = conn.prepareStatement(sql);

		try {
			ps.setString(1, ownerIdValue);
			dbProvider.executeUpdate(ps);
			ps.close();
			// Nulled after a successful close so the finally block does not close it a second
			// time.
			ps = null;
		} catch (UncheckedRepositoryException e) {
			// Unwraps an SQLException carried inside the repository exception, so run() can
			// classify its SQLSTATE for retry.
			TeamRepositoryException tre = e.getCause();
			if (tre != null && tre.getCause() instanceof SQLException) {
				SQLException e2 = (SQLException)tre.getCause();
				throw e2;
			}
			throw e;
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Delete subclass-specified number of rows.
	 *
	 * @param conn Connection to use.
	 * @param rewriter For query rewriting if necessary.
	 *
	 * @return Number of rows actually deleted.
	 *
	 * @throws SQLException.
	 */
	private int runDelete(Connection conn,
						   RepositoryQueryRewriter rewriter,
						   IDbProvider dbProvider)
		throws SQLException
	{
		return runDelete(conn, rewriter, dbProvider, null);
	}

	/**
	 * Do the actual deletion, which may be single row by key or
	 * batch size by owner depending on whether {@code key} is specified.
	 *
	 * @param conn Connection to use.
	 * @param rewriter For query rewriting if necessary.
	 * @param key Used in Derby case, the key of the row to delete.
	 *
	 * @return Number of rows actually deleted.
	 *
	 * @throws SQLException.
	 */
	private int runDelete(Connection conn,
						  RepositoryQueryRewriter rewriter,
						  IDbProvider dbProvider,
						  String key)
		throws SQLException
	{
		PreparedStatement ps = null;
		try {
			// A null key selects the batch delete by owner. A non-null key selects the Derby
			// delete by key.
			if (key == null) {
				String sql = rewriter.rewriteQuery(getDeleteStatement(dbProvider));
				ps = conn.prepareStatement(sql);
				deleteSetParameters(ps);
			} else {
				String sql = rewriter.rewriteQuery(getDerbyDeleteStatement());
				ps = conn.prepareStatement(sql);
				deleteWithKeySetParameters(ps, key);
			}
			int rows = dbProvider.executeUpdate(ps);
			ps.close();
			ps = null;
			return rows;
		} catch (UncheckedRepositoryException e) {
			TeamRepositoryException tre = e.getCause();
			if (tre != null && tre.getCause() instanceof SQLException) {
				SQLException e2 = (SQLException)tre.getCause();
				throw e2;
			}
			throw e;
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Select keys to delete, unless keys from a previous select are still
	 * held in {@code keys}.
	 *
	 * @param conn Connection to use.
	 * @param rewriter For query rewriting if necessary.
	 */
	private boolean selectKeys(Connection conn,
							  RepositoryQueryRewriter rewriter)
		throws SQLException
	{
		// Keys still held from an interrupted pass are used before any new select is issued.
		if (keys.size() > 0)
			return true;

		String query = rewriter.rewriteQuery(getDerbySelectStatement());
		PreparedStatement ps = conn.prepareStatement(query);
		try {
			selectKeysSetParameters(ps);

			ps.setMaxRows(MAX_ROWS); // Don't hoard keys. Trailing keys are picked up by the next select.

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String key = rs.getString(1);
				keys.add(key);
			}
			ps.close();
			ps = null;
			// An empty result ends the Derby delete loop in doItDerby.
			return keys.size() > 0;
		} catch (UncheckedRepositoryException e) {
			TeamRepositoryException tre = e.getCause();
			if (tre != null && tre.getCause() instanceof SQLException) {
				SQLException e2 = (SQLException)tre.getCause();
				throw e2;
			}
			throw e;
		} catch (SQLException e2) {
			throw e2;
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * @return The delete statement to use for databases with scalar subqueries.
	 */
	protected abstract String getDeleteStatement(IDbProvider dbProvider);

	/**
	 * @return A query to select keys for Derby.  Needed because Derby
	 *  does not support the scalar subqueries required for max row updates.
	 */
	protected abstract String getDerbySelectStatement();

	/**
	 * @return A query to delete keys fetched by the select for Derby.  Needed
	 *  because Derby does not support the scalar subqueries required for max
	 *  row updates.
	 */
	protected abstract String getDerbyDeleteStatement();

	/**
	 * The statement for marking this work done overall during the run() function.
	 *
	 * @return The appropriate statement, or null if no marking is desired.
	 */
	protected abstract String getDoneStatement();

	/**
	 * By default bind a single ownerId value to the first wildcard.
	 *
	 * Set the parameters of the select statement returned by getDerbySelectStatement()
	 *
	 * @param ps The prepared statement to update with parameters
	 */
	protected void selectKeysSetParameters(PreparedStatement ps) throws SQLException {
		ps.setString(1, ownerIdValue);
	}

	/**
	 * By default bind a single key value to the first wildcard.
	 *
	 * Set the parameters of the delete statement returned by getDerbyDeleteStatement()
	 *
	 * @param ps The prepared statement to update with parameters
	 * @param key The key to bind to the first wildcard marker
	 */
	protected void deleteWithKeySetParameters(PreparedStatement ps, String key) throws SQLException {
		ps.setString(1, key);
	}

	/**
	 * By default bind a single ownerId value to the first wildcard.
	 *
	 * Set the parameters of the delete statement returned by getDeleteStatement()
	 *
	 * @param ps The prepared statement to update with parameters
	 */
	protected void deleteSetParameters(PreparedStatement ps) throws SQLException {
		ps.setString(1, ownerIdValue);
	}

}
