/*
 * Authenticates a request by the user token in its jauth authorization headers. handleRequest
 * reads the headers and extracts the user token. A missing or unknown token gets an unauthorized
 * response, and a failed lookup gets a 500 through the servlet handler; each of these returns
 * HANDLED. When the token is found, it returns a runnable that dispatches nothing until it is run.
 * When run, it wraps the request with an identity built from the token's principal and roles,
 * fills the current AuthContext with the token, app token, app secret and auth type, calls the
 * servlet handler, and then clears the context.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JAuthHandler extends AuthBase implements IJAuthHandler {

    public IAuthRequestHandlerRunnable handleRequest(final HttpServletRequest request,
            final HttpServletResponse response, final IRequestHandler servletHandler)
            throws ServletException, IOException {

        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }

        String path = null;
        path = request.getPathInfo();

        if (path == null) {
            path = ""; //$NON-NLS-1$
        }

        // The same headers are read again later by the runnable, to pull out the application token
        // and secret.
        final String[] authHeaders = getAuthHeaders(request);
        String tokenString = JAuthUtil.getUserToken(authHeaders);

        if (tokenString == null) {
            debug("No user token in jauth header");
            jAuthUnauthorized(request, response, "No user token in jauth header");
            return IAuthRequestHandlerRunnable.HANDLED;
        }

        JAuthToken fetchedToken = null;
        try {
            IRepositoryItemService itemService = null;
            IServerQueryService queryService = null;
            itemService = getItemService();
            queryService = getQueryService();
            
            // If either service isn't registered, the lookup is skipped and fetchedToken stays
            // null. The request then gets an unauthorized answer rather than a server error.
            if (itemService != null && queryService != null) {
                fetchedToken = findTokenById(tokenString, queryService, itemService);
            }
        } catch (TeamRepositoryException e) {
            debug("Handling TeamRepositoryException on findTokenById()"); //$NON-NLS-1$
            String statusMsg = NLS.bind(Messages.getServerString("JAuthHandler.1"), //$NON-NLS-1$
                    request.getRequestURL().toString(), new Object[0]);
            // Both catch blocks pass the error to the servlet handler as a 500, each with its own
            // localized message. They then report the request as handled.
            servletHandler.handleException(request, response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR, statusMsg, e, true);
            return IAuthRequestHandlerRunnable.HANDLED;
        } catch (TeamServiceRegistryException e) {
            debug("Handling TeamServiceRegistryException on findTokenById()"); //$NON-NLS-1$
            String statusMsg = NLS.bind(Messages.getServerString("JAuthHandler.2"), //$NON-NLS-1$
                    request.getRequestURL().toString(), new Object[0]);
            servletHandler.handleException(request, response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR, statusMsg, e, true);
            return IAuthRequestHandlerRunnable.HANDLED;
        }

        if (fetchedToken == null) {
            debug("unable to find token identified by the jauth header");
            jAuthUnauthorized(request, response, String.format("unable to find a valid token identified by %s", tokenString));
            return IAuthRequestHandlerRunnable.HANDLED;
        }

        // fetchedToken is assigned more than once, so this final copy is what the anonymous
        // runnable captures.
        final JAuthToken token = fetchedToken;

        return new IAuthRequestHandlerRunnable() {
            public boolean run() throws IOException, ServletException {
                // The roles stored on the token become the wrapped request's roles, so downstream
                // checks see the roles the token was issued with.
                Set<String> roles = rolesToSet(token.getRoles());
                UserIdentity userIdentity = new UserIdentity(token.getPrincipalId(), roles);

                DelegatedHttpRequest wrappedRequest = new DelegatedHttpRequest(request, userIdentity);
                try {
                    AuthContext authContext = AuthContext.getCurrent();
                    authContext.setToken(token.getTokenId());
               
                    // application token and secret from the jauth header
                    String[] appTokens = JAuthUtil.getAppToken(authHeaders);
                    // Element 0 is taken as the application token and element 1 as the secret, as
                    // the comment above says.
                    authContext.setAppToken(appTokens[0]);
                    authContext.setAppSecret(appTokens[1]);
                    
                    authContext.setAuthType("jauth"); //$NON-NLS-1$
                    // The response is passed through unchanged; only the request is replaced by
                    // the wrapper that carries the token's identity.
                    servletHandler.service(wrappedRequest, response);
                } finally {
                    // The finally block clears the current context even when service throws, so
                    // the values set above do not outlive this request.
                    AuthContext.setCurrent(null);
                }

                return true;

            }
        };

    }

    /**
     * An IllegalArgumentException from getService, which the comment below treats as an
     * unregistered service, becomes null. A TeamServiceRegistryException still reaches the 500
     * handling in handleRequest.
     */
    private IRepositoryItemService getItemService() throws TeamServiceRegistryException {
        IRepositoryItemService itemService = null;

        try {
            itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        } catch (IllegalArgumentException e) {

            // The service might not be registered; continue and return null
        }
        return itemService;
    }

    private IServerQueryService getQueryService() throws TeamServiceRegistryException {
        IServerQueryService queryService = null;

        try {
            queryService = (IServerQueryService) getService(IServerQueryService.class);
        } catch (IllegalArgumentException e) {

            // The service might not be registered; continue and return null
        }

        return queryService;
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    /**
     * Shared by all instances and handed out through getLogger.
     */
    private static final Log _logger = LogFactory.getLog(JAuthHandler.class);
}
