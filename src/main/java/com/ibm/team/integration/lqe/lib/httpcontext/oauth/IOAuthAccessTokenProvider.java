/*
 * Supplies the OAuth access token used to sign requests for a given principal.
 */
package com.ibm.team.integration.lqe.lib.httpcontext.oauth;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;

import java.io.IOException;
import java.security.Principal;

public interface IOAuthAccessTokenProvider {
    IAccessToken getToken(Principal requestingPrincipal) throws IOException;
}
