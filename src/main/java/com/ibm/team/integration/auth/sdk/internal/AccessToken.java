/*
 * Holds one issued access token with the client id and secret it belongs to, an optional refresh
 * token, an impersonation flag and a non-empty boolean scope array. At construction it also
 * derives an adjusted expiry that falls before the real expiry for tokens not yet expired, and
 * AccessTokenCacheEntry uses that value as its cache expiry date. Equality and hashing look only
 * at the token value string.
 */
package com.ibm.team.integration.auth.sdk.internal;

import java.io.Serializable;
import java.util.Arrays;

public final class AccessToken implements Serializable {

    private static final long serialVersionUID = 3521301358719936664L;
    
    private final String accessTokenValue;
    private final long expiryTime;
    private final long adjustedExpiryTime;
    private final String clientId;
    private final String clientSecret;
    /**
     * No method of this class changes these two fields after the constructors run.
     */
    private String refreshToken;
    private boolean impersonationPermitted;
    private final boolean[] scope;

    public AccessToken(String accessTokenValue, long expiryTime, String clientId, String clientSecret, boolean impersonationPermitted,
                       boolean[] scope) {
        // Delegation sets impersonationPermitted to false, so the assignment below must come after
        // it; this path always leaves the refresh token null.
        this(accessTokenValue, expiryTime, clientId, clientSecret, null, scope);
        this.impersonationPermitted = impersonationPermitted;
    }

    public AccessToken(String accessTokenValue, long expiryTime, String clientId, String clientSecret, String refreshToken,
                       boolean[] scope) {
        this.accessTokenValue = accessTokenValue;
        this.expiryTime = expiryTime;
        // Captured once, so the adjusted expiry depends on when the object is built. Example:
        // built at now = 1,000,000 with expiryTime = 1,060,000 gives 1,060,000 - 60,000/10 =
        // 1,054,000, six seconds early; the long division truncates toward zero.
        long now = System.currentTimeMillis();

        // an expiry time of 0 or one already in the past is kept as is,
        // otherwise approx 10% of the remaining lifetime is taken off
        this.adjustedExpiryTime = (expiryTime == 0) ? 0 :
                                  (expiryTime < now) ? expiryTime : expiryTime - ((expiryTime-now) / 10);


        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
        this.impersonationPermitted = false;
        // The given array itself is stored and later returned by getScope; a null or zero-length
        // array throws before construction completes.
        if (scope != null && scope.length != 0) {
            this.scope = scope;
        } else {
            throw new IllegalArgumentException("Scope array cannot be null or empty");
        }
    }

    public String getAccessTokenValue() {
        return accessTokenValue;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
    
    public long getAdjustedExpiryTime() {
        return adjustedExpiryTime;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
    
    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isImpersonationPermitted() {
        return impersonationPermitted;
    }

    public boolean[] getScope() {
        return scope;
    }
    
    /**
     * Hash uses only accessTokenValue, matching equals, so tokens with the same value but a
     * different expiry, client or scope hash alike and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accessTokenValue == null) ? 0 : accessTokenValue.hashCode());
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
        AccessToken other = (AccessToken) obj;
        // Two tokens whose values are both null are equal.
        if (accessTokenValue == null) {
            if (other.accessTokenValue != null)
                return false;
        } else if (!accessTokenValue.equals(other.accessTokenValue))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists every field, the scope array through Arrays.toString, e.g. [true, false].
        StringBuilder builder = new StringBuilder();
        builder.append("AccessToken [accessTokenValue=");
        builder.append(accessTokenValue);
        builder.append(", expiryTime=");
        builder.append(expiryTime);
        builder.append(", adjustedExpiryTime=");
        builder.append(adjustedExpiryTime);
        builder.append(", clientId=");
        builder.append(clientId);
        builder.append(", clientSecret=");
        builder.append(clientSecret);
        builder.append(", refreshToken=");
        builder.append(refreshToken);
        builder.append(", impersonationPermitted=");
        builder.append(impersonationPermitted);
        builder.append(", scope=");
        builder.append(Arrays.toString(scope));
        builder.append("]");
        return builder.toString();
    }
}
