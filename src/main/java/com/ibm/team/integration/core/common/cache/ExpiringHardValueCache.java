/*
 * Keeps values strongly and treats an entry as expired only when millisToExpiration returns
 * exactly 0. An equal value replaces a stored one only if its expiration is strictly later.
 */
package com.ibm.team.integration.core.common.cache;

import java.util.Date;

public class ExpiringHardValueCache<K, V extends ICacheEntry> extends AbstractCache<K, V> {
	protected boolean shouldRemoveFromCache(V entry) {
		if (entry.millisToExpiration() == 0) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean shouldReplaceEntry(V oldEntry, V newEntry) {
		Date oldExpiration = oldEntry.getExpiration();
		Date newExpiration = newEntry.getExpiration();
		return newExpiration.after(oldExpiration);
	}
}
