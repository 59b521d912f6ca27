package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;

/**
 * Feeds item states of the old item types in batches read from ITEM_STATES in MODIFIED order. The
 * watermark of the last popped state (modified time plus state id) lets a refill resume just after
 * it.
 */
public class ItemStateQueue {

	private JazzLog log;

	private static final String OVERRIDE_ONE_DAY_TIME_WINDOW_PROPERTY = "com.ibm.team.repository.migration.internal.service.ItemStateQueue.overrideOneDayTimeWindow"; //$NON-NLS-1$

	/**
	 * Ordering comes from ItemStateQueueEntry's compareTo. Entries that compare equal are kept
	 * once.
	 */
	private TreeSet<ItemStateQueueEntry> queue = new TreeSet<ItemStateQueueEntry>();

	private String oldItemTypeDbIds;
	
	// the value can be overridden with a system property
	private static final int BATCH_SIZE = Integer.getInteger("com.ibm.team.repository.migration.internal.service.ItemStateQueue.batchSize",
                    50000).intValue();

	private Date modifiedOnLastStateProcessed;
	private UUID stateIdOnLastStateProcessed;
	
	boolean leaveOneDayTimeWindow;   // state migration leaves 1 day worth of changes to process during deployment

	/**
	 * Constructor
	 *
	 * @param oldItemTypeIds
	 * @param modifiedOnLastStateProcessed
	 * @param stateIdOnLastStateProcessed
	 * @param leaveOneDayTimeWindow
	 */
	public ItemStateQueue(
	                               Collection<Integer> oldItemTypeIds,
	                               Date modifiedOnLastStateProcessed,
	                               UUID stateIdOnLastStateProcessed,
	                               boolean leaveOneDayTimeWindow)
	{
		this(oldItemTypeIds, modifiedOnLastStateProcessed,
		     stateIdOnLastStateProcessed, leaveOneDayTimeWindow,
		     JazzLog.getLog(NewTypeMigrationService.class));
	}

	/**
	 * Constructor with an explicit log
	 *
	 * @param oldItemTypeIds
	 * @param modifiedOnLastStateProcessed
	 * @param stateIdOnLastStateProcessed
	 * @param leaveOneDayTimeWindow
	 * @param log - should not be <code>null</code>
	 */

	public ItemStateQueue(
	                               Collection<Integer> oldItemTypeIds,
	                               Date modifiedOnLastStateProcessed,
	                               UUID stateIdOnLastStateProcessed,
	                               boolean leaveOneDayTimeWindow,
	                               JazzLog log)
	{
		// Joined as "1, 2, 3" straight into the query's IN list, so callers must supply at least
		// one id.
		oldItemTypeDbIds = StringUtils.join(oldItemTypeIds, ", ");
		this.modifiedOnLastStateProcessed = modifiedOnLastStateProcessed;
		this.stateIdOnLastStateProcessed = stateIdOnLastStateProcessed;

		//one day time window is enabled by default but can be overridden with a system property
		boolean overrideOneDayTimeWindow = Boolean.getBoolean(OVERRIDE_ONE_DAY_TIME_WINDOW_PROPERTY);
		// The window applies only if the caller asks for it and the override system property is
		// not "true".
		this.leaveOneDayTimeWindow = !overrideOneDayTimeWindow && leaveOneDayTimeWindow;
		this.log = log;
	}

	/**
	 * Returns the current top queue entry without removing, if the queue is
	 * empty it will attempt to refill before returning <code>null</code>
	 *
	 * @param rrdm
	 * @return the top entry, or <code>null</code> if none is left
	 * @throws TeamRepositoryException
	 * @throws SQLException
	 */
	public ItemStateQueueEntry peek(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
		// Refills only once the current batch is drained, so each query resumes from the latest
		// watermark.
		if (queue.isEmpty()) {
			fillQueue(rrdm);

			if (queue.isEmpty()) {
				return null;
			}
		}

		return queue.first();
	}

	/**
	 * Removes the top state from the top of the queue
	 *
	 * @return the removed entry
	 */
	public ItemStateQueueEntry pop() {
		// Call only after peek() returned non-null; on an empty queue pollFirst() yields null and
		// the next line fails.
		ItemStateQueueEntry e = queue.pollFirst();

		log.debug("ItemStateQueue - Popping: {0}", new Object[] { e.handle.getStateId() }); //$NON-NLS-1$

		// update our watermarks
		modifiedOnLastStateProcessed = e.modified;
		stateIdOnLastStateProcessed = e.handle.getStateId();

		return e;
	}

	/**
	 * Resets the state of the queue, used by migration when it needs to skip problem
	 * item states
	 *
	 * @param modifiedOnLastStateProcessed
	 * @param stateIdOnLastStateProcessed
	 */
	public void reset(Date modifiedOnLastStateProcessed, UUID stateIdOnLastStateProcessed) {
		this.modifiedOnLastStateProcessed = modifiedOnLastStateProcessed;
		this.stateIdOnLastStateProcessed = stateIdOnLastStateProcessed;
		// Clearing forces the next peek() to query again from the new watermarks.
		queue.clear();
	}

	// this method assumes the items are in ascending modified order
	private void fillQueue(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
		long startTime = System.currentTimeMillis();

		PreparedStatement ps = createItemStateQuery(rrdm);

		// The query uses >= on the watermark time, so states at that timestamp come back and must
		// be filtered against this id.
		UUID lookingForState = stateIdOnLastStateProcessed;

		// Used only when we are looking for the stateIdOnLastStateProcessed to speed up the search
		TreeSet<ItemStateQueueEntry> lookingForStateQueue = new TreeSet<ItemStateQueueEntry>();
		// A null watermark counts as 0, the same value the query treats as "no lower bound".
		long modifiedTime = (modifiedOnLastStateProcessed == null) ? 0 : modifiedOnLastStateProcessed.getTime();
		boolean storesLongsForTimestamps = rrdm.getProvider().storesLongsForTimestamps();

		log.debug("ItemStateQueue - Filling queue.  stateIdOnLastStateProcessed={0}", new Object[] { stateIdOnLastStateProcessed }); //$NON-NLS-1$

		try {
			ResultSet rs = ps.executeQuery();

			try {
				while (rs.next()) {
					Date modified;
					if (storesLongsForTimestamps)
						modified = new Date(rs.getLong(4));
					else
						modified = rs.getTimestamp(4);
					boolean startOfNewTimestamp = modified.getTime() > modifiedTime;

					// The batch only stops at a timestamp boundary, so all states sharing one
					// MODIFIED value land together. A batch can therefore exceed BATCH_SIZE.
					if (queue.size() >= BATCH_SIZE && startOfNewTimestamp) {
						break;
					}

					modifiedTime = modified.getTime();

					UUID itemId = UUID.valueOf(rs.getString(1));
					UUID stateId = UUID.valueOf(rs.getString(2));
					int typeDbId = rs.getInt(3);
					UUID currentStateId = rs.getString(5) == null ? null : UUID.valueOf(rs.getString(5));
					boolean isCurrent = currentStateId != null && currentStateId.equals(stateId);

					ItemStateQueueEntry ise = new ItemStateQueueEntry(typeDbId, itemId, stateId, modified, isCurrent);

					if (lookingForState != null) {
						// Rows at the watermark timestamp are held back until it is known that the
						// timestamp has ended.
						if (!startOfNewTimestamp) {
							lookingForStateQueue.add(ise);
							continue;
						}

						// We found a new timestamp, bring forward all remaining states to find
						for (ItemStateQueueEntry previousState : lookingForStateQueue) {
							// Keeps only the states that sort after the last processed id within
							// that timestamp.
							if (previousState.handle.getStateId().compareTo(lookingForState) > 0) {
								log.debug("ItemStateQueue - Pushing: {0}", new Object[] { previousState }); //$NON-NLS-1$
								queue.add(previousState);
							}
						}

						// The current row starts a later timestamp and is read again by the next
						// query, so dropping it here loses nothing.
						if (queue.size() >= BATCH_SIZE) {
							break;
						}

						lookingForStateQueue.clear();
						lookingForState = null; // we are done looking, don't need to re-examine
					}

					log.debug("ItemStateQueue - Pushing: {0}", new Object[] { ise }); //$NON-NLS-1$
					queue.add(ise);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}

		log.debug("ItemStateQueue - Filled item state queue with {0} items in {1}ms", new Object[] { queue.size(), System.currentTimeMillis() - startTime}); //$NON-NLS-1$
	}

	//Note: The query that selects the item states needs to be ordered by MODIFIED. The code further down
	//in fillQueue relies on this ordering.
	private PreparedStatement createItemStateQuery(IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException, SQLException {
		IDbProvider dbProvider = rrdm.getProvider();
		RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
		Connection c = rrdm.getTxConnection();

		// watermarks for the new migration
		long prevModified = (modifiedOnLastStateProcessed == null) ? 0 : modifiedOnLastStateProcessed.getTime();
		boolean storesLongsForTimestamps = dbProvider.storesLongsForTimestamps();

		// Passed through String.format, so '%%' reaches SQL as a single '%'. Rows are ordered only
		// by MODIFIED; the TreeSet orders ties.
		String sql = String.format(new StringBuilder("select {A.ITEM_UUID}, {A.KEY_UUID}, {A.ITEM_TYPE_DBID}, {A.MODIFIED}, {B.STATE_UUID} from {REPOSITORY.ITEM_STATES A} left outer join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID}={B.ITEM_UUID} where {A.ITEM_TYPE_DBID} in (%s)") //$NON-NLS-1$
			.append(prevModified > 0 ? " and {A.MODIFIED} >= ? " : "") //$NON-NLS-1$ //$NON-NLS-2$
			.append(leaveOneDayTimeWindow ? " and {A.MODIFIED} < ? " : "") //$NON-NLS-1$ //$NON-NLS-2$
			.append(" and {A.KEY_UUID} not like '-%%'") // filters out key ids starting with '-' //$NON-NLS-1$
			.append(" order by {A.MODIFIED}") //$NON-NLS-1$
			.toString(), oldItemTypeDbIds);
		sql =  queryRewriter.rewriteQuery(sql);

		// we have a one day lag built into the sync strategy where we
		// don't process new states until a minimum of one day old, just
		// in case we miss something in a transaction that goes past
		// entries with an earlier timestamp. Given our current refresh
		// strategy of running the entire timestamp completely once it
		// has been encountered, this should only effect the most recent
		// timestamp.
		long aDayAgo = System.currentTimeMillis() - (1000L * 60 * 60 * 24);
		// Values are bound in the same order the placeholders were appended: lower bound first,
		// then the one-day cutoff.
		PreparedStatement ps = c.prepareStatement(sql);

		try {
			int i = 1;

			if (prevModified > 0) {
				// The bound type follows how the provider stores timestamps, as a long or as a
				// Timestamp.
				Object ts = storesLongsForTimestamps ? Long.valueOf(prevModified) : new java.sql.Timestamp(prevModified);
				ps.setObject(i++, ts);
			}

			if (leaveOneDayTimeWindow){
				Object ts = storesLongsForTimestamps ? Long.valueOf(aDayAgo) : new java.sql.Timestamp(aDayAgo);
				ps.setObject(i++, ts);
			}

			return ps;
		} catch (SQLException e) {
			// Closed here only on failure; on success the caller owns the statement and closes it.
			ps.close();
			throw e;
		}
	}
}
