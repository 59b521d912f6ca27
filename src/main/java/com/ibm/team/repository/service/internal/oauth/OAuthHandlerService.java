package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * OAuthHandlerService is responsible for intercepting any requests with an
 * Authorization header containing OAuth parameters, as well as any requests
 * that are sent to /oauth/ or /secure/oauth/
 */
public class OAuthHandlerService extends AbstractService implements IOAuthHandlerService {

    private static final Pattern PATTERN_OAUTH = Pattern.compile("^/(secure/)?oauth/");

    /**
     * @param req
     *            servlet request
     * @return true if the this handler can handle the servlet requests, false
     *         otherwise
     */
    public boolean claimsRequest(HttpServletRequest req) {
        final String pathInfo = req.getPathInfo() == null ? "" : req.getPathInfo();
        if (!PATTERN_OAUTH.matcher(pathInfo).find() && !OAuthUtil.hasOAuthAuthorization(req)) {
            return false;
        }
        return true;
    }

    /**
     * First tries to match against handled urls and then tests pattern matching
     * on the authorization header to retrieve OAuth parameters.
     * 
     * @param req
     *            servlet request
     * @param resp
     *            servlet response
     * @return runnable but non-null if request is consumed, null if not able to
     *         consume the request
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest req, HttpServletResponse resp, IRequestHandler servletHandler) throws ServletException, IOException {
        if (!claimsRequest(req)) {
            return null;
        }
        final String pathInfo = req.getPathInfo() == null ? "" : req.getPathInfo();
        IInternalOAuthServiceProvider provider = null;
        try {
            provider = getOAuthService();
        } catch (TeamServiceRegistryException e) {
            throw new IOException(e.getMessage());
        }
        return provider.handleOAuthRequest(req, resp, servletHandler);
    }

    /**
     * Retrieves the OAuth Service Provider
     * 
     * @return oauth service provider
     * @throws TeamServiceRegistryException
     */
    private IInternalOAuthServiceProvider getOAuthService() throws TeamServiceRegistryException {
        final IInternalOAuthServiceProvider provider = getService(IInternalOAuthServiceProvider.class);
        if (provider == null) {
            final String msg = NLS.bind(Messages.getClientString("OAuthHandler.ServiceUnavailable"), IInternalOAuthServiceProvider.class);
            throw new TeamServiceRegistryException(msg);
        }
        return provider;
    }

}
