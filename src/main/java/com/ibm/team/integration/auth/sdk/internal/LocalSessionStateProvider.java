package com.ibm.team.integration.auth.sdk.internal;

import java.util.Date;

import com.ibm.team.integration.auth.sdk.ISessionStateProvider;
import com.ibm.team.integration.core.common.cache.AbstractCacheEntry;
import com.ibm.team.integration.core.common.cache.ExpiringHardValueCache;
import com.ibm.team.integration.core.common.cache.ICacheEntry;

/**
 * Keeps the session states in the memory of this node only: the provider of an authenticator
 * whose application gives none of its own. A state is dropped once its expiry time has passed.
 */
public class LocalSessionStateProvider implements ISessionStateProvider {

	private final StateCache cache = new StateCache();

	@Override
	public String getSessionState(String sessionToken) {
		StateEntry entry = cache.get(sessionToken);
		return entry == null ? null : entry.state;
	}

	@Override
	public void setSessionState(String sessionToken, String sessionState, Date expiryTime) {
		cache.put(sessionToken, new StateEntry(sessionState, expiryTime));
	}

	@Override
	public void removeSessionState(String sessionToken) {
		cache.remove(sessionToken);
	}

	/**
	 * Forgets every session state.
	 */
	public void clearCache() {
		cache.clear();
	}

	private static final class StateEntry extends AbstractCacheEntry {
		final String state;

		StateEntry(String state, Date expiryTime) {
			super(expiryTime);
			this.state = state;
		}

		@Override
		public ICacheEntry newEntry() {
			return new StateEntry(state, getExpiration());
		}
	}

	private static final class StateCache extends ExpiringHardValueCache<String, StateEntry> {
		StateEntry get(String key) {
			return getEntry(key);
		}

		void put(String key, StateEntry entry) {
			// an entry that is not equal to the one cached replaces it
			cacheEntry(key, entry);
		}

		void remove(String key) {
			removeEntry(key);
		}

		void clear() {
			invalidateMatchingKeys(new IKeyMatcher<String>() {
				@Override
				public boolean doesKeyMatch(String key) {
					return true;
				}
			});
		}
	}
}
