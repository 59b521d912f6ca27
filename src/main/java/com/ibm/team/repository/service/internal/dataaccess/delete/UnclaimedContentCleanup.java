/*
 * Deletes content storage rows whose claimed flag is false and whose modified time is older than
 * maxUnclaimedAgeMs before the moment the parameters are bound. It supplies the SQL and the bind
 * steps through the AbstractBackgroundDeleter hooks. Most databases run one DELETE with a
 * sub-select bounded by batchSize. For Derby, matching keys are selected first and each key is
 * then deleted on its own.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnclaimedContentCleanup extends AbstractBackgroundDeleter  {

	private static Log deletionLogger = LogFactory.getLog("deletionLogger.DocumentStatesCleanup"); //$NON-NLS-1$
	/**
	 * getDeleteStatement fills the three %s slots with the provider's top-N, max-row-number and
	 * fetch-first clauses for batchSize, so the row limit is written in a form the database
	 * accepts.
	 */
	private static final String DELETE = 
		"DELETE FROM {REPOSITORY.CONTENT_STORAGE} WHERE {UUID} IN (SELECT %s {UUID} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {claimed} = ? AND {MODIFIED} < ? %s %s)"; //$NON-NLS-1$
	private static final String DERBY_SELECT = "SELECT {UUID} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {claimed} = ? AND {MODIFIED}  < ?";
	/**
	 * Repeating claimed = ? means a row that was claimed after the key select, but before this
	 * delete, stays in place.
	 */
	private static final String DERBY_DELETE = "DELETE FROM {REPOSITORY.CONTENT_STORAGE}  WHERE {claimed} = ? AND {UUID} = ?";
	private static final String DONE = null;

	private final long maxUnclaimedAgeMs;

	public UnclaimedContentCleanup(long maxUnclaimedAgeMs) {
		super(null);
		// Zero or a negative age is rejected, because it would put the cutoff at or after the
		// current time.
		if (maxUnclaimedAgeMs <= 0) {
			throw new IllegalArgumentException(NLS.bind("maxUnclaimedAgeMs must be positive: {0}", Long.valueOf(maxUnclaimedAgeMs))); //$NON-NLS-1$
		}
		
		this.maxUnclaimedAgeMs = maxUnclaimedAgeMs;
	}

	@Override
	protected String getDeleteStatement(IDbProvider dbProvider) {
		String topNRows = dbProvider.topNClause(batchSize);
		String maxRowNum = dbProvider.maxRowNumClause(batchSize);
		String fetchFirstNRows = dbProvider.fetchFirstNRowsClause(batchSize);
		String formattedDelete = String.format(DELETE, topNRows, maxRowNum, fetchFirstNRows);
		return formattedDelete;
	}

	@Override
	protected String getDerbySelectStatement() {
		return DERBY_SELECT;
	}

	@Override
	protected String getDerbyDeleteStatement() {
		return DERBY_DELETE;
	}

	@Override
	protected void deleteSetParameters(PreparedStatement ps) throws SQLException {
		// The cutoff is recomputed each time parameters are bound, so it moves forward between
		// batches; for example, an age of 3,600,000 ms matches rows modified more than an hour
		// before this call.
		long now = System.currentTimeMillis();
		long then = now - maxUnclaimedAgeMs;
		Timestamp ts = new Timestamp(then);
		ps.setBoolean(1, false);
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		dbProvider.setTimestampArg(ps, 2, ts);
	}

	@Override
	protected void selectKeysSetParameters(PreparedStatement ps) throws SQLException {
		long now = System.currentTimeMillis();
		long then = now - maxUnclaimedAgeMs;
		Timestamp ts = new Timestamp(then);
		ps.setBoolean(1, false);
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		dbProvider.setTimestampArg(ps, 2, ts);
	}

	@Override
	protected void deleteWithKeySetParameters(PreparedStatement ps, String key) throws SQLException {
		ps.setBoolean(1, false);
		ps.setString(2, key);
	}

	@Override
	protected String getDoneStatement() {
		return DONE;
	}
	
	@Override
	protected Log getDeletionLogger() {
		return deletionLogger;
	}
}
