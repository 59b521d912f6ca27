/*
 * Notified with the cache, key and value when an entry is evicted or removed.
 */
package com.ibm.team.server.monitoring.resources.cache;

import java.io.Serializable;

public interface ICacheEventListener {
	public void onCacheEntryEviction(ICache satMonCache, Serializable key, Serializable value);
	public void onCacheEntryRemoved(ICache satMonCache, Serializable key, Serializable value);
}
