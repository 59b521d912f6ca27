package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.internal.auth.model.JAuthToken;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.UUID;

/**
 * A set of static functions useful when manipulating authentication tokens.
 *
 */
public class AuthTokenUtil {

    /**
     * Creates an authToken that is only held in memory, not saved to the database.
     * 
     * @param contributor - cannot be null
     * @param expiration - cannot be null
     * @param roles - if null or empty, no roles are set.
     */

    public static JAuthToken createToken(IContributor contributor, Timestamp expiration, Collection<String> roles) {

        if (contributor == null) {
            throw new IllegalArgumentException("contributor must not be null");
        }

        if (expiration == null) {
            throw new IllegalArgumentException("expiration must not be null");
        }

        JAuthToken authToken = (JAuthToken) JAuthToken.ITEM_TYPE.createItem();

        authToken.setContributor(contributor);
        authToken.setExpiration(expiration);
        authToken.setQueriableExpiration(expiration);
        authToken.setPrincipalId(contributor.getUserId());
        authToken.setContextId(IContext.APPLICATION_MANAGED);
        authToken.setTokenId(generateTokenId());

        if (roles != null && roles.size() > 0) {

            StringBuffer buf = new StringBuffer(129);

            for (String role : roles) {
                if (buf.length() > 0) {
                    buf.append(',');
                }
                buf.append(role);
            }

            authToken.setRoles(buf.toString());
        }

        return authToken;
    }

    /**
     * Uses UUID's to generate a 32 character string for use as a token ID   
     */

    private static String generateTokenId() {

        UUID newUUID = UUID.randomUUID();
        String newToken = newUUID.toString().replace("-", "");

        return newToken;
    }

}
