/*
 * Picks the OAuth handler for an incoming servlet request, unless authentication is delegated. A
 * request qualifies when its path info begins with /oauth/ or /secure/oauth/, or when OAuthUtil
 * finds an OAuth authorization on it. Any other request gets null, which declines it.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class OAuthAdvisor extends AbstractService implements IAuthAdvisor {
  /**
   * The ^ anchor turns find() into a prefix test: "/oauth/x" and "/secure/oauth/x" match,
   * "/api/oauth/x" does not.
   */
  private static final Pattern PATTERN_OAUTH = Pattern.compile("^/(secure/)?oauth/"); //$NON-NLS-1$

  @Override
  public IAuthHandler getAuthHandler(HttpServletRequest request) throws TeamServiceRegistryException {
    if ( TeamServletUtil.useDelegatedAuthentication() ) {
      // We don't support anything if authentication is to be delegated
      return null;
    }
    String pathInfo = request.getPathInfo();
    // Path info can be null; an empty string fails the pattern without an exception and leaves the
    // decision to the authorization check.
    if (pathInfo == null) {
      pathInfo = ""; //$NON-NLS-1$
    }
    if (PATTERN_OAUTH.matcher(pathInfo).find() || OAuthUtil.hasOAuthAuthorization(request)) {
      return getHandler();
    }
    return null;
  }

  private IAuthHandler getHandler() throws TeamServiceRegistryException {
    // A missing handler raises an exception rather than returning null. getAuthHandler therefore
    // returns null only for requests it declines.
    final IOAuthHandler handler = (IOAuthHandler) getService(IOAuthHandler.class.getName());
    if ( null == handler ) {
      final String msg = String.format(Messages.getClientString("OAuthAdvisor.HandlerError")); //$NON-NLS-1$
      throw new TeamServiceRegistryException(msg);
    }
    return handler;
  }

}
