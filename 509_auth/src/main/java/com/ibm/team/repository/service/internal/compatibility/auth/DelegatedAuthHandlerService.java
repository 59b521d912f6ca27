/*
 * Authenticates incoming requests against a remote identity provider and returns a runnable that
 * the caller invokes to serve the request. doHandleRequest tries its paths in order. If a required
 * service is missing or the override property is set, the request is served as an admin identity.
 * A request signed with a locally registered OAuth consumer key goes to IOAuthHandlerService.
 * Otherwise an Identity is resolved from the request: a failure sends protected requests into an
 * OAuth challenge or redirect and lets unprotected ones pass through, while a success yields a
 * runnable that fills AuthContext, refreshes the token cookie and serves a DelegatedHttpRequest.
 * The OAuth consumer and provider properties are cached in static fields shared by every instance.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.jfs.app.auth.AuthenticationException;
import com.ibm.team.jfs.app.auth.Identity;
import com.ibm.team.jfs.app.auth.IdentityHelper;
import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.jfs.app.auth.JazzTokenCookie;
import com.ibm.team.jfs.app.auth.OAuthEndPoints;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.servlet.util.RequestStringAdapter;
import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.AuthHelper;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.auth.IAuthRequestHandlerRunnable;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.compatibility.auth.nls.Messages;
import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.oauth.IOAuthHandlerService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegatedAuthHandlerService extends AbstractService implements IDelegatedAuthHandlerService {

    /**
     * Entry after a login redirect. Fragment handling is forced off, so the HTML script page is
     * never sent again. An XMLHttpRequest gets the response updated with no redirect; any other
     * request is redirected.
     */
    public void handleRedirectedLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
      requestOAuthAuthorization(request, response, false);    
    }

    public IAuthRequestHandlerRunnable handleRequest(final HttpServletRequest request, final HttpServletResponse response, final IRequestHandler servletHandler)
            throws ServletException, IOException {
        // Fragment handling is requested here, but requestOAuthAuthorization still narrows it to
        // matching browser user agents.
        return doHandleRequest(request, response, servletHandler, true);
    }

    /**
     * Returns either HANDLED, meaning the response has already been written, or a runnable that
     * performs the actual servicing. The caller must invoke run for the request to reach
     * servletHandler at all. IOException from identity discovery is rethrown for protected
     * requests.
     */
    private IAuthRequestHandlerRunnable doHandleRequest(final HttpServletRequest request, final HttpServletResponse response, final IRequestHandler servletHandler, boolean handleFragments) throws ServletException, IOException {
        try {
            _logger.traceEnter("handleRequest", new Object[] {});
            _logger.debug("Value of incoming request: %s",  new Object[]{RequestStringAdapter.getInstance(request,TeamServiceContext.getCurrent().getHttpServlet())});
            
            // if the server has some bad configuration we won't try to authenticate OR authorize the call
            IAuthRequestHandlerRunnable runnable = getUnconfiguredServerAuthRequestHandler(request, response, servletHandler);
            if (runnable != null) {
                // this is the unconfigured server; the request runs as the admin user
                _logger.debug("No configured authRequestHandler");
                return runnable;
            }

            // A request carrying a consumer key is first checked against the locally registered
            // consumers. An unregistered key falls through to the delegated identity resolution
            // below.
            String consumerKey = OAuthUtil.getConsumerKeyFromRequest(request);
            if (consumerKey != null) {
                try {
                    IInternalOAuthConsumerRegistrationService oauthConsumerService = getOauthConsumerService();
                    boolean isRegisteredConsumer  = oauthConsumerService.isRegisteredConsumer(consumerKey);
                    if (isRegisteredConsumer) {
                        IOAuthHandlerService oauthHandler = getOauthHandlerService();
                        // A registered key with no handler service answers 500, naming both the
                        // key and the missing service interface, instead of falling back to
                        // delegated authentication.
                        if (oauthHandler == null) {
                            servletHandler.handleException(request, response,
                                HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                NLS.bind(Messages.getClientString("DelegatedAuthHandler.2"),
                                consumerKey, IOAuthHandlerService.class.getName()),
                                null, true);
                            return IAuthRequestHandlerRunnable.HANDLED;
                        }
                        _logger.debug("Handling a request signed with a local consumer key");
                        return oauthHandler.handleRequest(request, response, servletHandler);
                    }
                } catch (TeamRepositoryException e) {
                    // A failed registry lookup also ends in a 500 and HANDLED; the request is not
                    // retried through delegated authentication.
                    final String message = NLS.bind("Unable to determine if \"{0}\" is an local consumer key", consumerKey); //$NON-NLS-1$
                    servletHandler.handleException(request, response,
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        message,
                        e, false);
                    _logger.debug("Handling TeamRepository exception raised by oauthHandler");
                    return IAuthRequestHandlerRunnable.HANDLED;
                }
            }

            // Identity lookup and every later step use the wrapped request. Only getPathInfo is
            // read from the original.
            final HttpServletRequest wrappedRequest = IdentityHelper.wrapRequestForIdentity(request);
            final Identity identity;
            try {
                // getConsumer throws IOException when no friend matches the configured server URL.
                // That exception lands in the IOException branch below, so a missing friend entry
                // only fails requests that require authentication.
                identity = IdentityHelper.getIdentityFromRequest(wrappedRequest, getConsumer(), getDiscoveryUri());
                _logger.debug("Identity retrieved from request: %s", new Object[]{identity});
            } catch (AuthenticationException ex) {
                _logger.debug("The identity information associated to the request caused an AuthenticationException: %s", new Object[]{ex});
                // Only requests that requiresAuthentication marks as protected are challenged; all
                // others are served without an identity.
                if (TeamServletUtil.requiresAuthentication(wrappedRequest)) {
                    _logger.debug("authentication required");
                    // No Authorization header means no credentials were offered, so the client is
                    // sent into the OAuth flow. A header that was present but rejected gets a 401
                    // carrying the challenge from the exception.
                    if (wrappedRequest.getHeader("Authorization") == null) {
                        _logger.debug("no %s header so requesting OAuth authorization", new Object[]{"Authorization"});
                        requestOAuthAuthorization(wrappedRequest, response, handleFragments);
                    } else {
                        _logger.debug("found %s header. setting status to %s with the header name %s with value %s",
                                new Object[]{"Authorization", HttpServletResponse.SC_UNAUTHORIZED, "WWW-Authenticate", ex.getAuthChallenge()});
                        response.setHeader("WWW-Authenticate", ex.getAuthChallenge());
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    }
                    return IAuthRequestHandlerRunnable.HANDLED;
                } else {
                    _logger.debug("Authentication not required - returning an anonymous auth handler");
                    return getRawRequestHandler(servletHandler, wrappedRequest, response);
                }
            } catch (IOException ex) {
                // Discovery and configuration I/O failures are fatal only for protected requests;
                // unprotected ones are passed through unchanged.
                if (TeamServletUtil.requiresAuthentication(wrappedRequest)) {
                    _logger.debug("Exception \"%s\" raised during identity discovery - rethrowing. Message: %s", ex.getClass().getSimpleName(), ex.getMessage());
                    throw ex;
                } else {
                    _logger.debug("Because the specified request does not require authentication, the following exception from IdentityHelper is ignored");
                    _logger.debug("Exception \"%s\" raised during identity discovery: %s", ex.getClass().getSimpleName(), ex.getMessage());
                    return getRawRequestHandler(servletHandler, wrappedRequest, response);
                }
            }
            _logger.debug("resending request with retrieved identity");            
            // The path is captured now because the runnable runs after this method returns, and it
            // compares against the path of the original request.
            final String serviceRequest = request.getPathInfo();
            return new IAuthRequestHandlerRunnable() {
                public boolean run() throws IOException, ServletException {
                    boolean restoreXSRFValue = false;
                    Boolean oldValue = null;
                    // For OAuth- or JAuth-authorized requests, the cross-site request forgery flag
                    // is cleared for the duration of run. The previous value is kept so the
                    // finally block can put it back.
                    if (OAuthUtil.hasOAuthAuthorization(wrappedRequest) || JAuthUtil.isJAuthAuthorization(wrappedRequest)) {
                        oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
                        restoreXSRFValue = true;
                    }
                    try {
                        _logger.traceEnter("run", new Object[] {});
                        // The identity's auth type, token, secret and client id are copied into
                        // the current AuthContext. The app secret is set to null explicitly.
                        AuthContext authContext =  AuthContext.getCurrent();
                        authContext.setAuthType(identity.getAuthType());
                        authContext.setToken(identity.getAuthToken());
                        authContext.setSecret(identity.getAuthSecret());
                        authContext.setAppToken(identity.getClientId());
                        authContext.setAppSecret(null);

                        // The token cookie is refreshed on every authenticated request except a
                        // call to the logout service, so a logout is not answered with a fresh
                        // cookie.
                        if (serviceRequest == null || !serviceRequest.equals("/service/com.ibm.team.repository.service.internal.ILogoutRestService")) {
                            // getAuthToken is dereferenced without a null check, so the identity
                            // is expected to carry a non-null token. A token made only of
                            // whitespace produces no cookie.
                            if (identity.getAuthToken().trim().length() > 0) {
                                JazzTokenCookie cookie = new JazzTokenCookie(identity.getAuthToken(), identity.getAuthSecret(), identity.getExpiration());
                                setCookieHeader(cookie, wrappedRequest, response);
                            }
                        }
                        UserIdentity userIdentity = new UserIdentity(identity.getUserId(), identity.getRoles());
                        // a user is a functional user if they are logged in with no credentials
                        boolean functionalUser = identity.getAuthToken().length() == 0 &&
                                                    ((identity.getAuthSecret() == null) || (identity.getAuthSecret().length() == 0));
                        TeamServiceContext.getCurrent().setFunctionalUser(functionalUser);

                        // The downstream handler sees the wrapped request decorated with the user
                        // id and roles taken from the identity.
                        servletHandler.service(new DelegatedHttpRequest(wrappedRequest, userIdentity), response);
                    } finally {
                        // Runs even when servicing throws, so the context filled above is always
                        // reset.
                        AuthContext.setCurrent(null);
                        // The flag is restored only when this run changed it, so requests without
                        // OAuth or JAuth authorization leave it untouched.
                        if (restoreXSRFValue) {
                            SecurityHelper.setCouldBeSCRFAttack(oldValue);
                        }
                        _logger.traceLeave("run", new Object[] {});
                    }
                    return true;
                }
            };
        } finally {
            _logger.traceLeave("handleRequest", new Object[] {});
        }
    }

    // returns a handler which will pass the request through to the servletHandler unchanged
    private static IAuthRequestHandlerRunnable getRawRequestHandler(final IRequestHandler servletHandler, final HttpServletRequest request, final HttpServletResponse response) {
        // Used for requests that need no authentication. The runnable serves the wrapped request
        // as is, with no AuthContext setup and no cookie.
        return new IAuthRequestHandlerRunnable() {
            public boolean run() throws IOException, ServletException {
                try {
                    _logger.traceEnter("run", new Object[] {});
                    servletHandler.service(request, response);
                } finally {
                    _logger.traceLeave("run", new Object[] {});
                }
                return true;
            }
        };
    }

    /**
     * Returns null when the server is fully configured. Otherwise it returns a runnable that
     * serves the request as ADMIN, holding the single role in _adminRoles.
     */
    private IAuthRequestHandlerRunnable getUnconfiguredServerAuthRequestHandler(
        final HttpServletRequest request,
        final HttpServletResponse response,
        final IRequestHandler servletHandler) {
        // The admin path is chosen if any of the five service lookups returns null or the override
        // property is true. Each lookup runs again on every request.
        if (getInternalContributorService() == null || getFriendsService() == null ||
            getOauthConsumerService() == null || getOauthHandlerService() == null ||
            getServerDescriptionService() == null  ||  jtsConfigValidOverridePropertySet()) {
            // server not adequately configured: allow the request(s) to be processed as the ADMIN user
            _logger.warn(Messages.getClientString("DelegatedAuthHandler.1")); //$NON-NLS-1$
            return new IAuthRequestHandlerRunnable() {
                public boolean run() throws IOException, ServletException {
                    try {
                        TeamServiceContext.runAsAdmin(new ITransactionRunnable<Object>() {
                            public Object run() throws TeamRepositoryException {                                
                                try {
                                    UserIdentity userIdentity = new UserIdentity("ADMIN", _adminRoles);
                                    servletHandler.service(new DelegatedHttpRequest(request, userIdentity), response);
                                } catch (Exception e) {
                                    // Any servicing exception, including IOException and
                                    // ServletException, is wrapped because the transaction
                                    // runnable may only throw TeamRepositoryException. The catch
                                    // below turns it into a 500.
                                    throw new TeamRepositoryException(e);
                                }
                                return null;
                            }
                        });
                    } catch(TeamRepositoryException e)  {                        
                        servletHandler.handleException(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e, true);
                    }
                    return true;
                }
            };
        }
        return null;
    }

    /**
     * Defaults to false when the property is absent. Setting it to true sends every request
     * through the admin path.
     */
    private boolean jtsConfigValidOverridePropertySet() {
        return RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.valid.jts.state", Boolean.FALSE); 
    }

    /**
     * Starts the OAuth flow in one of three ways. An XMLHttpRequest gets the response updated with
     * no redirect and no callback. A browser matched by the user-agent test, when fragment
     * handling is on, gets a 401 HTML page that reloads through loginRedirect. Any other request
     * is redirected with its own URL as the callback.
     */
    private void requestOAuthAuthorization(HttpServletRequest request, HttpServletResponse response, boolean handleFragments) throws IOException {
        _logger.traceEnter("requestOAuthAuthorization",  new Object[] {});

        OAuthProviderProperties provider = getProvider();
        OAuthConsumerProperties consumer = getConsumer();
        // Fragment handling survives only for a User-Agent that begins with the first token and
        // contains either of the two other tokens. Example: a missing header gives false, and so
        // does a header holding the first token but neither of the others.
        if (handleFragments) {
            String userAgentHeader = request.getHeader("User-Agent");
            handleFragments = userAgentHeader != null &&
                    userAgentHeader.startsWith("Mozilla") &&
                    (userAgentHeader.indexOf("Safari/") != -1 || userAgentHeader.indexOf("MSIE 9.0;") != -1);
        }
        String callback;
        final boolean redirect;
        String requestedWithValue = request.getHeader("X-Requested-With");
        // The header is trimmed and compared ignoring case, so " xmlhttprequest " also counts as a
        // script request.
        if (requestedWithValue != null && requestedWithValue.trim().equalsIgnoreCase("XMLHttpRequest")) {
            redirect = false;
            callback = null;
        } else {
            // The page exists because a URL fragment never reaches the server. The browser script
            // reads location.href, which includes the fragment, and sends it to loginRedirect as
            // the redirect parameter.
            if (handleFragments) {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setContentType("text/html"); //$NON-NLS-1$
                response.setCharacterEncoding("UTF-8");
                // template takes the context path as its only placeholder.
                response.getWriter().write(String.format(template, request.getContextPath()));
                _logger.debug("Redirected, returning 401");
                return;
            }

            redirect = true;
            StringBuffer requestURL = request.getRequestURL();
            String queryString = request.getQueryString();
            // The query string is appended only when it is non-blank, so the callback never ends
            // in a bare '?'. DelegatedLoginHelper's wrapper returns null here, so its callback is
            // exactly the redirect parameter.
            if (queryString != null && queryString.trim().length() > 0) {
                requestURL.append('?');
                requestURL.append(request.getQueryString());
            }
            callback = requestURL.toString();
        }
        _logger.debug("Value of redirect parm: %s", String.valueOf(redirect));
        _logger.debug("Value of callback: %s", callback);
        // The marker header is added only for redirects, never for XMLHttpRequest responses.
        if (redirect) {
          response.addHeader("X-com-ibm-team-repository-web-auth-msg","authrequired");
        }
        // callback is null exactly when redirect is false.
        OAuthHelper.updateResponseForAuthentication(consumer, provider, request, response, callback, redirect);
        _logger.traceLeave("requestOAuthAuthorization",  new Object[] {});
    }

    /**
     * Builds the provider endpoints from discovery on first use and caches them in a static field.
     * Later calls return the cached value without locking. If the lookup throws, nothing is cached
     * and the next call tries again.
     */
    private OAuthProviderProperties getProvider() throws IOException {
        if (_oauthProvider != null)
            return _oauthProvider;
        synchronized(_lock) {
            OAuthEndPoints endPoints = OAuthEndPoints.get(getDiscoveryUri()) ;
            _oauthProvider = new OAuthProviderProperties(endPoints.getRequestUrl().toASCIIString(),
                    endPoints.getAuthUrl().toASCIIString(), endPoints.getTokenUrl().toASCIIString());
        }
        return _oauthProvider;
    }

    /**
     * Takes the consumer key and secret from the friend entry that matches the configured server
     * URL, and caches them statically after the first success. A lookup error or a missing friend
     * throws IOException and caches nothing, so each later call retries.
     */
    private OAuthConsumerProperties getConsumer() throws IOException {
        if (_oauthConsumer != null) {
            return _oauthConsumer;
        }
        synchronized (_lock) {
            String jtsUrl = getConfiguredJazzTeamServerURL();
            IFriend friend;
            try {
                friend = getFriendsService().getFriendMatchForOauthDomain(jtsUrl);
            } catch (TeamRepositoryException e) {
                String msg = String.format("There was an error retrieving the friends configuration information: \"%s\"", e.getMessage());
                throw new IOException(msg);
            }
            if (friend == null) {
                throw new IOException(String.format("No friend configured for: \"%s\"", jtsUrl));
            } else {
                _oauthConsumer = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());
                return _oauthConsumer;
            }
        }
    }

    private String getDiscoveryUri() {
        return getServerDescriptionService().getJazzTeamServerDiscoveryService();
    }

    private IInternalContributorService getInternalContributorService() {
        return (IInternalContributorService) getService(IInternalContributorService.class.getName());
    }

    private IInternalFriendsService getFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class.getName());
    }

    private IOAuthHandlerService getOauthHandlerService() {
        return (IOAuthHandlerService) getService(IOAuthHandlerService.class.getName());
    }

    private IInternalOAuthConsumerRegistrationService getOauthConsumerService() {
        return (IInternalOAuthConsumerRegistrationService) getService(IInternalOAuthConsumerRegistrationService.class.getName());
    }

    private IServerDescriptionService getServerDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class.getName());
    }

    private String getConfiguredJazzTeamServerURL() {
        String serverUri = getServerDescriptionService().getConfiguredJazzTeamServerURI();
        return serverUri;
    }

    /**
     * Passes the context path through UriUtil.trimTrailingSlash and maps a null result to an empty
     * string, so the cookie Path never reads null.
     */
    private static String getContextPath(HttpServletRequest request) {
        String contextPath = UriUtil.trimTrailingSlash(request.getContextPath());
        if (contextPath == null) {
            contextPath = "";
        }
        return contextPath;
    }

    /**
     * Builds the Set-Cookie value by hand: name=value and Path, then Secure when the server uses
     * secure cookies, then Max-Age unless maxAge is -1. Example: with secure mode on and maxAge
     * 3600, the header reads NAME=VALUE; Path=/ctx; Secure; Max-Age=3600.
     */
    private static void setCookieHeader(JazzTokenCookie cookie, HttpServletRequest request, HttpServletResponse response) {

        String mask = "%s=%s; Path=%s";
        boolean secureCookies = AuthHelper.shouldUseSecureModeForCookies();

        if (secureCookies) {
            mask = mask + "; Secure";
        }
        String cookieValue = String.format(mask, JazzTokenCookie.JAZZ_AUTH_TOKEN_COOKIE_NAME, cookie.toString(), getContextPath(request));
        long maxAge = cookie.maxAge();
        // A maxAge of -1 leaves Max-Age out, which makes the cookie last only for the browser
        // session.
        if (maxAge != -1) {
            cookieValue = String.format("%s; Max-Age=%s", cookieValue, Long.toString(maxAge));
        }
        _logger.debug("Setting set-cookie header for cookie: %s", JazzTokenCookie.JAZZ_AUTH_TOKEN_COOKIE_NAME);
        // addHeader rather than setHeader, so any Set-Cookie headers already on the response are
        // kept.
        response.addHeader("set-cookie", cookieValue);
    }

    private static final LogUtil _logger = new LogUtil(DelegatedAuthHandlerService.class);
    /**
     * The only role given to the ADMIN identity on the unconfigured-server path.
     */
    private static final Set<String> _adminRoles = Collections.singleton("JazzAdmins");

    /**
     * Guards first-time creation of the two cached properties below. Because the fields are
     * static, the lock and the cache are shared across all instances.
     */
    private static Object _lock = new Object();
    private static OAuthConsumerProperties _oauthConsumer = null;
    private static OAuthProviderProperties _oauthProvider = null;

    // page that sends the browser to the login redirect, passing its full location (including the fragment)
    private static final String template = "<html><body onload=\"location.replace('%s/loginRedirect?redirect=' + encodeURIComponent(location.href))\"/></html>";
}
