/*
 * Wraps an AccessToken as a cache entry whose expiry date is the token's adjusted expiry, not its
 * real one.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.core.common.cache.AbstractCacheEntry;
import com.ibm.team.integration.core.common.cache.ICacheEntry;

import java.util.Date;

public final class AccessTokenCacheEntry extends AbstractCacheEntry {

    private final AccessToken _accessToken;

    public AccessTokenCacheEntry(AccessToken accessToken) {
        // An adjusted expiry of 0 gives the Date at the start of the epoch.
        super(new Date(accessToken.getAdjustedExpiryTime()));
        _accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return _accessToken;
    }

    @Override
    public ICacheEntry newEntry() {
        // The copy shares the same token instance, and its expiry date is rebuilt from the same
        // stored adjusted value.
        return new AccessTokenCacheEntry(_accessToken);
    }

}
