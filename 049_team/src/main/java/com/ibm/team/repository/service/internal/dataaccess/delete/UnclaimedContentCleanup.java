/*
 * Gives a background deleter the SQL and parameters for removing content-storage rows that belong
 * to a given owner id and were last modified before a cutoff. The select statement picks candidate
 * UUIDs, and the delete statement removes each one by owner and UUID, repeating the owner check.
 * getDoneStatement returns null.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Background deleter that finds and deletes unclaimed content.
 */
public class UnclaimedContentCleanup extends AbstractBackgroundDeleter {
    private static final String SELECT= "SELECT {UUID} FROM {REPOSITORY.CONTENT_STORAGE} WHERE {OWNER_ITEM_UUID} = ? AND {MODIFIED}  < ?"; //$NON-NLS-1$
    private static final String DELETE= "DELETE FROM {REPOSITORY.CONTENT_STORAGE}  WHERE {OWNER_ITEM_UUID} = ? AND {UUID}  = ?"; //$NON-NLS-1$
    private static final String DONE= null;
    
    private final long maxUnclaimedAgeMs;
    private final UUID unclaimedContentOwner;

    public UnclaimedContentCleanup(long maxUnclaimedAgeMs, UUID unclaimedContentOwner) {
        super(null);
        // Both arguments are checked in the constructor: a zero or negative age and a null owner
        // each throw IllegalArgumentException.
        if (maxUnclaimedAgeMs <= 0) {
            throw new IllegalArgumentException(NLS.bind("maxUnclaimedAgeMs must be positive: {0}", new Object[] { Long.valueOf(maxUnclaimedAgeMs) })); //$NON-NLS-1$
        }
        
        this.maxUnclaimedAgeMs= maxUnclaimedAgeMs;
        if (unclaimedContentOwner == null) {
            throw new IllegalArgumentException("Must specify the id of unclaimed content."); //$NON-NLS-1$
        }
        this.unclaimedContentOwner= unclaimedContentOwner;
    }
    
    protected String getSelectStatement() {
        return SELECT;
    }

    protected String getDeleteStatement() {
        return DELETE;
    }

    protected String getDoneStatement() {
        return DONE;
    }

	protected void selectKeysSetParameters(final PreparedStatement ps) throws SQLException {
		// The cutoff is computed on each call: with maxUnclaimedAgeMs 3,600,000, rows modified
		// more than one hour before the select runs qualify.
		final long now = System.currentTimeMillis();
		final long then = now - maxUnclaimedAgeMs;
		final Timestamp ts = new Timestamp(then);
		
		ps.setString(1, unclaimedContentOwner.getUuidValue());
		// Providers that store timestamps as longs get the cutoff as epoch milliseconds; others
		// get a SQL Timestamp for the same instant.
		if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps())
		{
			ps.setLong(2, ts.getTime());
		}
		else
		{
			ps.setTimestamp(2, ts);
		}
	}

    protected void deleteWithKeySetParameters(PreparedStatement ps, String key) throws SQLException {
        ps.setString(1, unclaimedContentOwner.getUuidValue());
        ps.setString(2, key);
    }
}
