/*
 * Adds expiry to the reference-based cache. getEntry drops an entry whose referent was cleared or
 * whose millisToExpiration is 0. An equal replacement wins only when its expiration is strictly
 * later, so equal times keep the old entry.
 */
package com.ibm.team.integration.core.common.cache;

import java.lang.ref.Reference;
import java.util.Date;

public class ExpiringValueCache<K, V extends ICacheEntry> extends Cache<K, V> {

	// Prune entries that have been cleared or have expired
	protected boolean shouldRemoveFromCache(Reference<? extends V> entry) {
		ICacheEntry cachedValue = entry.get();
		if (cachedValue == null || cachedValue.millisToExpiration() == 0) {
			return true;
		}else{
			return false;
		}
	}

	protected boolean shouldReplaceEntry(Reference<? extends V> oldEntry, Reference<? extends V> newEntry) {
		Date oldExpiration = oldEntry.get().getExpiration();
		Date newExpiration = newEntry.get().getExpiration();
		return newExpiration.after(oldExpiration);
	}
}
