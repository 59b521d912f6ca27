/*
 * Claims requests by the same test the advisor uses: an OAuth path prefix or an OAuth
 * authorization on the request. It passes each claimed request to the internal OAuth service
 * provider and returns the runnable that the provider builds. Unclaimed requests get null, and the
 * provider is not looked up for them. If the provider is missing, the call throws an IOException
 * instead of an OAuth error, because the request has not yet been checked as OAuth.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuthHandler extends AbstractService implements IAuthHandler {
  /**
   * Anchored prefix match on path info, for example "/oauth/request_token" or
   * "/secure/oauth/authorize".
   */
  private static final Pattern PATTERN_OAUTH = Pattern.compile("^/(secure/)?oauth/"); //$NON-NLS-1$

  @Override
  public boolean claimsRequest(HttpServletRequest request) {
    String pathInfo = request.getPathInfo();
    // A null path info becomes an empty string, so the pattern simply fails and the header check
    // decides.
    if (pathInfo == null) {
      pathInfo = ""; //$NON-NLS-1$
    }
    if (PATTERN_OAUTH.matcher(pathInfo).find() || OAuthUtil.hasOAuthAuthorization(request)) {
      return true;
    }
    return false;
  }

  @Override
  public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest request, HttpServletResponse response, IRequestHandler servletHandler)
      throws ServletException, IOException {
    // The claim is checked again here, so calling handleRequest directly on a request that is not
    // OAuth returns null instead of reaching the provider.
    if (!claimsRequest(request)) {
      return null;
    }
    String pathInfo = request.getPathInfo();
    if (pathInfo == null) {
      pathInfo = ""; //$NON-NLS-1$
    }
    IInternalOAuthServiceProvider provider = null;
    try {
      // The provider is looked up again for each request, not cached.
      provider = getOAuthService();
    }
    catch (TeamServiceRegistryException e) {
      //Do not use OAuth errors - this has not been checked as an OAuth request! 
      throw new IOException(e.getMessage());
    }
    return provider.handleOAuthRequest(request, response, servletHandler);
  }

  private IInternalOAuthServiceProvider getOAuthService() throws TeamServiceRegistryException {
    // Turns a missing registration into a TeamServiceRegistryException whose message names the
    // provider interface.
    final IInternalOAuthServiceProvider provider = (IInternalOAuthServiceProvider) getService(IInternalOAuthServiceProvider.class);
    if ( null == provider ) {
      final String msg = NLS.bind(Messages.getClientString("OAuthHandler.ServiceUnavailable"), IInternalOAuthServiceProvider.class); //$NON-NLS-1$
      throw new TeamServiceRegistryException(msg);
    }
    return provider;
  }

}
