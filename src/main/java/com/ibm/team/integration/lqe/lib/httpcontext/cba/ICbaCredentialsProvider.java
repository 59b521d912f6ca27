package com.ibm.team.integration.lqe.lib.httpcontext.cba;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.auth.Credentials;

/**
 * Supplies the credentials with which requests are made on behalf of a user under container based
 * authentication.
 */
public interface ICbaCredentialsProvider {

    /**
     * @param user the user the request is made for
     * @return the user's credentials, or null when none can be built for this user
     * @throws IOException when the credentials cannot be read
     */
    Credentials getCredentials(Principal user) throws IOException;
}
