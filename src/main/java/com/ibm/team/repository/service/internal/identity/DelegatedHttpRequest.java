/*
 * Wraps a servlet request so the remote user, role checks and principal come from a supplied
 * UserIdentity, while all other calls go to the wrapped request.
 */
package com.ibm.team.repository.service.internal.identity;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DelegatedHttpRequest extends HttpServletRequestWrapper {

   private UserIdentity identity;
   private Principal principal;

   public DelegatedHttpRequest(HttpServletRequest httpRequest, UserIdentity identity) {
      super(httpRequest);
      this.identity = identity;
      // This calls the overridden getRemoteUser, so the principal uses the identity's user id and
      // stays null when that id is null.
      String userId = getRemoteUser();
      if (userId != null) {
         this.principal = new DelegatedPrincipal(getRemoteUser());
      }
   }

   @Override
   public String getRemoteUser() {
      return identity.getUserId();
   }

   @Override
   public boolean isUserInRole(String role) {
      return identity.isUserInRole(role);
   }

   @Override
   public Principal getUserPrincipal() {
      return principal;
   }

}
