/*
 * Returns the token held by a JlipDelegatedAuthPrincipal and rejects every other kind of
 * principal.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.httpcontext.jlip.IJlipTokenProvider;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;

import java.security.Principal;

public class JlipTokenProvider implements IJlipTokenProvider {

  public String getToken(Principal p) {
    if (p instanceof JlipDelegatedAuthPrincipal) {
      return ((JlipDelegatedAuthPrincipal) p).getToken();
    }
    // A null principal also lands here, because instanceof is false for null.
    throw new IllegalArgumentException("p must be an instance of JlipDelegatedAuthPrincipal");
  }

}
