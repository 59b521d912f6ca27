/*
 * Holds a token lease id and its expiration time. The one-argument constructor generates a fresh
 * UUID value for the id, while the two-argument form keeps the given id as is.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ITokenCheckoutResult;

public class TokenCheckoutResult implements ITokenCheckoutResult {

    private String m_uuid = null;
    private long m_expiration = -1;

    public TokenCheckoutResult(long expiration) {
        this(UUID.generate().getUuidValue(), expiration);
    }

    public TokenCheckoutResult(String uuid, long expiration) {
        m_expiration = expiration;
        m_uuid = uuid;
    }

    public long getExpiration() {
        return m_expiration;
    }

    public String getUUID() {
        return m_uuid;
    }

}
