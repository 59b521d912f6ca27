package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.core.common.cache.ExpiringHardValueCache;

/**
 * The access tokens of the authenticator by a string key (the user id of an impersonated user);
 * a token is dropped once its adjusted expiry time has passed.
 */
public class AccessTokenForStringCache extends ExpiringHardValueCache<String, AccessTokenCacheEntry> {

	/**
	 * @return the entry of the key, or null when there is none or it has expired
	 */
	public AccessTokenCacheEntry get(String key) {
		return getEntry(key);
	}

	/**
	 * Caches the token under the key, unless an entry of the same key that expires later is
	 * cached already.
	 *
	 * @return the entry that is cached under the key now
	 */
	public AccessTokenCacheEntry put(String key, AccessToken accessToken) {
		AccessTokenCacheEntry entry = new AccessTokenCacheEntry(accessToken);
		if (cacheEntry(key, entry)) {
			return entry;
		}
		AccessTokenCacheEntry cached = getEntry(key);
		return cached != null ? cached : entry;
	}

	/**
	 * @return the entry that was cached under the key, or null
	 */
	public AccessTokenCacheEntry remove(String key) {
		return removeEntry(key);
	}
}
