/*
 * Turns a JtsDelegatedAuthPrincipal's access token and token secret into an IAccessToken and
 * rejects any other principal.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthAccessToken;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.IOAuthAccessTokenProvider;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.JtsDelegatedAuthPrincipal;

import java.security.Principal;

public class JtsOAuthAccessTokenProvider implements IOAuthAccessTokenProvider {

  public IAccessToken getToken(Principal p) {
    if (p instanceof JtsDelegatedAuthPrincipal) {
      // Each call builds a new OAuthAccessToken that pairs the principal's access token with its
      // secret.
      return new OAuthAccessToken(((JtsDelegatedAuthPrincipal) p).getAccessToken(),
          ((JtsDelegatedAuthPrincipal) p).getTokenSecret());
    }
    // A null or non-JTS principal ends here with IllegalArgumentException.
    throw new IllegalArgumentException("p must be an instance of JtsDelegatedAuthPrincipal");
  }

}
