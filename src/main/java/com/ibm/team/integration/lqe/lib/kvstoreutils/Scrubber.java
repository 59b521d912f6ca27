/*
 * Prunes one key pattern in a key-value store. Each scrub deletes entries older than a sliding
 * cutoff and, when enabled, trims the pattern to an item limit. When a condenser is given, it
 * first folds data into per-node hourly summaries and writes them back after the deletes. The
 * cutoff age and the limit can change at runtime, and the methods are synchronized, so a change
 * waits for a running scrub to finish.
 */
package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstoreutils.nls.Messages;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Scrubber implements IScrubber {

	private static final Log logger = LogFactory.getLog(HistoryScrubbingService.class.getName());
	private final IKeyValueStore<?> targetStore;
	private final String keyLike;
	private final boolean usesMaxItems;
	private final IKVPCondenser condenser;
	private transient long olderThan;
	private transient int maxItems;

	Scrubber(final IKeyValueStore<?> targetStore, String keyLike, long olderThan, int maxItems, IKVPCondenser condenser) {
		if (targetStore == null)
			throw new IllegalArgumentException("target store can not be null");
		if (keyLike == null || keyLike.isEmpty())
			throw new IllegalArgumentException("keyLike store can not be null or empty");
		this.targetStore = targetStore;
		this.keyLike = keyLike;
		this.olderThan = olderThan;
		this.maxItems = maxItems;
		// Any non-negative limit, for example 0 or 100, enables trimming. A value of -1 disables
		// it for good, since this flag is fixed here and setMaxItems only updates the limit while
		// the flag is true.
		this.usesMaxItems = maxItems > -1;
		this.condenser = condenser;
	}

	@Override
	public synchronized void scrub() {
		// set our keyLike to a wildcard if it's null
		String keyLike = (this.keyLike == null) ? "%" : this.keyLike;

		if (logger.isDebugEnabled()) {
			logger.debug("Starting scrubbing of " + keyLike + " like data from " + targetStore.toString());
		}
		long currentTime = System.currentTimeMillis();
		// Worked example: at 10:37:00 with an olderThan of 3600000 ms, the cutoff is 09:37:00.
		final Timestamp ts = new Timestamp(currentTime - olderThan);

		try {
			List<KeyValuePair> condensed = null;
			if (this.condenser != null) {
				// The cutoff is rounded down to its hour, 09:00:00 in the example. Condensing
				// happens before the deletes, so it reads the store as it was before this cycle
				// removed anything.
				final Timestamp hour = new Timestamp(ScrubberUtils.normalize(ts.getTime()).getTime());
				condensed = ScrubberUtils.condense(targetStore.find(keyLike, hour), condenser);
			}

			targetStore.deleteAll(keyLike, ts);
			// delete all without timestamp filter
			if (usesMaxItems) {
				targetStore.deleteAll(keyLike, maxItems);
			}

			// if we have condensed stuff, go ahead and add it back in
			if (condensed != null && !condensed.isEmpty()) {
				for (KeyValuePair kvp : condensed) {
					targetStore.add(kvp.key, kvp.value, kvp.timestamp);
				}
			}
		} catch (KeyValueStoreException e) {
			// A store failure logs only a message at error level; the exception itself goes to
			// debug.
			logger.error(Messages.getServerString("HistoryScrubber.scrub.io.error"));
			logger.debug(e);
		} catch (Exception e) {
			logger.error(MessageFormat.format(Messages.getServerString("HistoryScrubber.scrub.error"),
					keyLike, targetStore.getName()), e);
		}

	}

	@Override
	public synchronized void setOlderThan(long olderThan) {
		this.olderThan = olderThan;
	}

	@Override
	public synchronized void setMaxItems(int _maxItems) {
		if (this.usesMaxItems) {
			this.maxItems = _maxItems;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((keyLike == null) ? 0 : keyLike.hashCode());
		result = prime * result + ((condenser == null) ? 0 : condenser.hashCode());
		result = prime * result + ((targetStore == null) ? 0 : targetStore.hashCode());
		result = prime * result + (usesMaxItems ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Scrubber other = (Scrubber) obj;
		if (keyLike == null) {
			if (other.keyLike != null)
				return false;
		} else if (!keyLike.equals(other.keyLike))
			return false;
		if (condenser == null) {
			if (other.condenser != null)
				return false;
		} else if (!condenser.equals(other.condenser))
			return false;
		if (targetStore == null) {
			if (other.targetStore != null)
				return false;
		} else if (!targetStore.equals(other.targetStore))
			return false;
		if (usesMaxItems != other.usesMaxItems)
			return false;
		return true;
	}
}
