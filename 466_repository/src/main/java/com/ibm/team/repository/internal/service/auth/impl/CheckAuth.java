/*
 * Decides whether an HTTP request described in a POST body is authenticated, and reports the user
 * and credentials it resolves to. perform_POST checks the POST's content type, charset and Accept
 * headers. It then parses the body's first line as a request line and each later line as a header,
 * and wraps them in a request object. That wrapped request goes to a JAuth check, an OAuth check
 * or an SSO-cookie check, tried in that order, and the first kind that matches handles it. Each
 * check resolves a user, may mint an OAuth access token and secret for a consumer key, and answers
 * through the inherited writeAuthResponse or writeUnauthenticatedResponse.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.ICheckAuth;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.IUserRoles;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.auth.OAuthUtil;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.server.OAuthServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;

/**
 * This class implements the ICheckAuth service
 * 
 */
public class CheckAuth extends AuthBase implements ICheckAuth {
    /** Logger for logging */
    private static final Log _logger = LogFactory.getLog(CheckAuth.class);

    /**
     * Returns the one static logger shared by every instance of this class.
     */
    protected Log getLogger()
    {
        return _logger;
    }

    /** Header name that relays a consumer key corresponding to an OAuthConsumerRegstration record */
    private final String CONSUMER_KEY_OVERRIDE_HEADER =
    "X-com-ibm-team-repository-auth-application-id-override";

    /** Realm used for challenge during OAuth check */
    private final String REALM = "Jazz Team Server";

    /**
     * Each validation failure writes its error response and returns before the body is read. For
     * example, a body of "GET /x HTTP/1.1" then "Authorization: ..." gives a request line and one
     * header. Blank lines anywhere are skipped, so no blank separator line is needed.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        debug("Handling CheckAuth Post");

        String contentType = request.getContentType();
        if (contentType == null) {
            // A missing Content-Type is answered with a bad-request response instead of assuming a
            // default.
            badRequest(request, response, NLS.bind("Content-type not specified for request to \"{0}\"", request.getRequestURL(), new Object[] {}));
            return;
        } else {
            contentType = contentType.trim();
            // This is a prefix match, so "text/plain; charset=UTF-8" passes. Locale.ROOT keeps the
            // lower-casing from depending on the server's locale.
            if (!contentType.toLowerCase(Locale.ROOT).startsWith("text/plain")) {
                unsupportedContentType(request, response, "text/plain");
                return;
            }
        }

        // The charset must be declared explicitly; a request without one is rejected rather than
        // decoded with a default.
        String charset = request.getCharacterEncoding();
        if (charset == null) {
            badRequest(request, response, NLS.bind("Content character set not specified for request to \"{0}\"", request.getRequestURL(), new Object[] {}));
            return;
        } else {
            charset = charset.trim();
            if (!charset.equalsIgnoreCase("UTF-8")) {
                unsupportedContentCharset(request, response, "UTF-8");
                return;
            }
        }

        // The caller's Accept header must allow application/x-www-form-urlencoded, or the request
        // is refused before any parsing.
        if(!ServletRequestUtil.isMimeTypeAcceptable(request, "application/x-www-form-urlencoded", null)) {
            unacceptableMedia(request, response, "application/x-www-form-urlencoded");
            return;
        }

        if(!ServletRequestUtil.isCharsetAcceptable(request, "UTF-8")) {
            unacceptableCharset(request, response, "UTF-8");
            return;
        }


        RequestLine parsedRequestLine = null;
        ArrayList<Header> headers = null;
        try {
            // The body is decoded as UTF-8, which matches the charset enforced above.
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            String readLine = getNextLine(reader);
            // An empty body, or one holding only blank lines, has no request line and is rejected.
            if (readLine == null) {
                String msg = NLS.bind(Messages.getClientString("CheckAuth.0"), request.getRequestURL(), new Object[] {});
                badRequest(request, response, msg);
                return;
            }

            CharArrayBuffer cb = new CharArrayBuffer(readLine.length());
            cb.append(readLine);
            LineParser lineParser = new BasicLineParser();

            ParserCursor cursor = new ParserCursor(0, cb.length());
            // A malformed request line makes the parser throw, and the catch below turns that into
            // a bad request.
            parsedRequestLine = lineParser.parseRequestLine(cb, cursor);
            debug("Parsed requestLine from request body: \"%s\"", parsedRequestLine);

            readLine = getNextLine(reader);
            // 13 is only an initial capacity; any number of header lines is accepted.
            headers = new ArrayList<Header>(13);
            while (readLine != null) {
                cb = new CharArrayBuffer(readLine.length());
                cb.append(readLine);
                // Each remaining non-blank line must be a "Name: value" header; a line the parser
                // rejects aborts the whole request.
                Header header = lineParser.parseHeader(cb);
                headers.add(header);
                debug("Parsed header from request body: \"%s\"", header.getName());

                readLine = getNextLine(reader);
            }
        } catch (Exception ex) {
            // Any read or parse failure becomes a bad-request response carrying the exception's
            // message.
            String msg = NLS.bind(Messages.getClientString("CheckAuth.1"), ex.getMessage(), new Object[0]);
            debug(msg);
            badRequest(request, response, msg);
            return;
        }

        // From here on the checks see the embedded request line and headers, not the outer POST's
        // own headers.
        HttpServletRequest wrappedRequest = new RequestWrapper(request, parsedRequestLine, headers, null);

        //Retrieve the authentication headers. If no known form of authorization is found,
        //an unauthenticated response is sent.
        if (JAuthUtil.isJAuthAuthorization(this.getAuthHeaders(wrappedRequest))) {
            // The consumer-key override is read from the outer POST's headers, not from the
            // embedded ones.
            String consumerKey = request.getHeader(CONSUMER_KEY_OVERRIDE_HEADER);
            try {
                handleJAuthCheck(wrappedRequest, response, consumerKey);
            }  catch (OAuthException e) {
                try {
                    // An OAuthException raised while minting tokens becomes an OAuth error
                    // response for REALM. Its "HTTP status" parameter (400 or 500) comes from
                    // generateOAuthTokenAndSecret.
                    OAuthServlet.handleException(response, e, REALM);
                } catch (ServletException e1) {
                    // The ServletException is rethrown as an IOException holding only its message,
                    // because this method declares only IOException.
                    throw new IOException(e1.getMessage());
                }
            }
        } else if (OAuthUtil.hasOAuthAuthorization(wrappedRequest)) {
            // The OAuth path takes no override key; it reports the consumer key carried by the
            // OAuth principal.
            handleOAuthCheck(wrappedRequest, response);
        }
        else if (hasSSOCookies(wrappedRequest)) {
            String consumerKey = request.getHeader(CONSUMER_KEY_OVERRIDE_HEADER);
            try {
                handleSSOCheck(wrappedRequest, response, consumerKey);
            } catch (OAuthException e) {
                try {
                    OAuthServlet.handleException(response, e, REALM);
                } catch (ServletException e1) {
                    throw new IOException(e1.getMessage());
                }
            }
        } else {
            debug("Unrecognized authorization check. Headers: %s", headers);
            // When no JAuth header, OAuth authorization or configured SSO cookie is found, the
            // answer is unauthenticated, with no challenge header and not stale.
            writeUnauthenticatedResponse(response, null, false);
        }
    }

    /**
     * The user comes from the container through a GET to the IUserRoles service. A failed token
     * lookup is only logged, and the method goes on as if no JAuth token existed.
     */
    private void handleSSOCheck(HttpServletRequest wrappedRequest, HttpServletResponse response, String consumerKey) throws IOException, OAuthException {
        debug("Handling SSO Check");
        UserIdentity userIdentity = getContainerUserIdentity(wrappedRequest); 
        if (userIdentity == null) {
            debug("Could not verify container user identity from wrapped request - writing unauthenticated response");
            writeUnauthenticatedResponse(response, null, false);
            return;
        }
        
        JAuthToken jauthToken = null;
        try {
            jauthToken = findTokenByPrincipal(userIdentity.getUserId(), getQueryService(), getItemService());
        } catch (TeamRepositoryException e) {
            error(NLS.bind(Messages.getClientString("CheckAuth.2"), e.getMessage(), new Object[0]));
        }
        
        // Discard a JAuth token whose roles do not match the container-validated user
        if (jauthToken != null && !tokenMatchesAuthenticatedUser(userIdentity, jauthToken)) {
            debug("JAuth Token found, but roles do not match that of the container-validated user");
            jauthToken = null;
        }
        debug("JAuthToken found: %s", jauthToken != null);
        
        String oauthToken = null;
        String oauthSecret = null;
        // A token and secret are minted only for a non-blank consumer key. Exceptions from minting
        // propagate to perform_POST, which turns them into OAuth error responses.
        if (consumerKey != null && consumerKey.trim().length() > 0) {
            String[] tokenAndSecret = generateOAuthTokenAndSecret(consumerKey, userIdentity);
            oauthToken = tokenAndSecret[0];
            oauthSecret = tokenAndSecret[1];
        }
        
        debug("Writing successful auth response status");
        
        // The response carries the container's user id and its roles joined into a string, with no
        // application principal and no functional user.
        writeAuthResponse(response, null, userIdentity.getUserId(), null, jauthToken, rolesToString(userIdentity.getRoles()), oauthToken, oauthSecret, false);        
    }

    /**
     * Only cookie names are compared, trimmed and case-insensitively. For example, a cookie
     * "SSOSession" matches a configured " ssosession ". The first match returns true, and an empty
     * configured list always gives false.
     */
    private boolean hasSSOCookies(HttpServletRequest wrappedRequest) {
        debug("Checking request for SSO cookies");
        Cookie[] cookies = wrappedRequest.getCookies();
        if (cookies == null) {
            debug("No cookies found in request");
            return false;
        }
        
        IAuthConfigurationProperties authProperties = this.getAuthProperties();
        String[] ssoCookieNames = authProperties.getSSOCookieNames();
        for (Cookie cookie : cookies) {
            String name = cookie.getName();
            for (String ssoName : ssoCookieNames) {
                if (name.trim().toLowerCase(Locale.ROOT).equals(ssoName.trim().toLowerCase(Locale.ROOT))) {
                    debug("Allowed SSO cookie found in request: %s", cookie);
                    return true;
                }
            }
        }
        
        debug("No allowable SSO cookies found in request");
        return false;
    }

    /**
     * The outer catch of Throwable turns any failure not handled inside, including runtime errors,
     * into a server-error response.
     */
    private void handleOAuthCheck(HttpServletRequest wrappedRequest, HttpServletResponse response) throws IOException  {
        debug("Handling OAuth authorization check");
        IInternalOAuthServiceProvider oauthProvider = this.getOAuthService();

        try {
            IInternalOAuthServiceProvider.IOAuthPrincipal principal = null;
            String oauthToken = null;
            String oauthSecret = null; 
            try {
                debug("Retrieving oauthPrincipal from request");
                principal = oauthProvider.getOAuthPrincipal(wrappedRequest);
                oauthToken = principal.getAccessToken();
                oauthSecret = principal.getTokenSecret();
                debug("OAuth token: \"%s\"", oauthToken);
                // A blank token or secret is normalized to null, so it is reported as absent
                // rather than as an empty value.
                if (oauthToken != null && oauthToken.trim().length() == 0) oauthToken = null;
                if (oauthSecret != null && oauthSecret.trim().length() == 0) oauthSecret = null;
            } catch (OAuthException e) {
                String failedAuthHeader = null;
                
                // For a problem exception, the problem's parameters become an OAuth authorization
                // header (realm = public repository URL), sent with the unauthenticated response.
                // The stale flag is true only for the "invalid_expired_token" problem.
                if (e instanceof OAuthProblemException) {
                    OAuthProblemException problem = (OAuthProblemException)e;
                    debug("Handling OAuthProblemException \"%s\": \"%s\"", e.getClass().getName(), problem.getMessage());
                    OAuthMessage message = new OAuthMessage(null, null, problem.getParameters().entrySet());
                    failedAuthHeader = message.getAuthorizationHeader(this.getPublicRepositoryURL());
                    final boolean stale = problem.getProblem().equals("invalid_expired_token");
                    writeUnauthenticatedResponse(response, failedAuthHeader, stale);
                    return;
                }
                
                // for all remaining exceptions, keep it generic but give the user a good error
                try {
                    debug("Handling OAuthException: \"%s\"", e.getMessage());
                    // Other OAuth exceptions get a standard OAuth error response for REALM instead
                    // of an unauthenticated one.
                    OAuthServlet.handleException(response, e, REALM);
                } catch (ServletException e1) {
                    throw new IOException(e1.getMessage());
                }
                return;
            } catch (TeamRepositoryException e) {
                // A repository failure while resolving the principal is a server error, not an
                // authentication failure.
                this.serverError(wrappedRequest, response, e);
                return;
            }

            String userId = principal.getIdentity().getUserId();

            String functionalUserId = null;
            String roles = null;

            // For an application functional user, the same user id is also reported as the
            // functional user id.
            if (principal.isApplicationFunctionalUser()) functionalUserId = userId;

            // The JAuthToken that exists in the system takes precedence over anything that can be
            // extracted only from the OAuth message
            JAuthToken jauthToken = findTokenByPrincipal(userId, getQueryService(), getItemService());
            
            // A stored JAuth token is used only if its roles agree with the OAuth principal's
            // identity. Otherwise it is dropped, and the principal's roles are reported instead.
            if (jauthToken != null) {
                UserIdentity userIdentity = new UserIdentity(principal.getIdentity().getUserId(), principal.getIdentity().getRoles());
                if (!tokenMatchesAuthenticatedUser(userIdentity, jauthToken)) {
                    debug("JAuth Token found, but roles do not match that of OAuth token");
                    jauthToken = null;
                }
            }
            
            debug("JAuthToken found: %s", jauthToken != null);

            // Roles are joined with commas in the collection's iteration order; for example, roles
            // a and b give "a,b". They are sent only when no matching JAuth token was kept.
            if (jauthToken == null && principal.getIdentity().getRoles() != null) {
                StringBuffer buf = new StringBuffer(129);
                for (String role : principal.getIdentity().getRoles()) {
                    if (buf.length() > 0) {
                        buf.append(',');
                    }
                    buf.append(role);
                }
                roles = buf.toString();
                debug("Roles from userIdentity: %s", roles);
            }

            // OAuth has a token so must have been authenticated (possibly stale)
            writeAuthResponse(response,
                    principal.getConsumerKey(),
                    userId,
                    functionalUserId,
                    jauthToken,
                    roles,
                    oauthToken,
                    oauthSecret,
                    false);
        } catch (Throwable ex) {
            serverError(wrappedRequest, response, ex);
            return;
        }
    }

    /**
     * Both the app token and the user token are optional. If a user token is given but can't be
     * found or looked up, authentication fails.
     */
    private void handleJAuthCheck(HttpServletRequest wrappedRequest, HttpServletResponse response, String oauthConsumerKey) throws UnsupportedEncodingException, IOException,
        OAuthProblemException {
        debug("Handling JAuth authentication check");
        Map<String, String[]> jAuthParms = JAuthUtil.parseJAuthHeaders(getAuthHeaders(wrappedRequest)); 
        // Headers that fail validation get an unauthenticated response before any lookup is made.
        if (!validJAuthParms(jAuthParms, false)) {
            debug("Authentication failed because of malformed jauth auth headers: \"%s\"", jAuthParms.entrySet());
            writeUnauthenticatedResponse(response, null, false);
            return;
        }

        String appPrincipal = null;
        String[] appTokens = jAuthParms.get("app_token");
        boolean failedAppAuth = false;
        try {
            if (appTokens != null) {
                // Only the first app_token value is used to resolve the application principal
                // through the friends service.
                appPrincipal = this.findAppById(appTokens[0], this.getFriendsService());
                debug("The application identified in the request: \"%s\"", appPrincipal);
            }
        } catch (TeamRepositoryException ex) {
            serverError(wrappedRequest, response, ex);
            return;
        }

        String userPrincipal = null;
        JAuthToken userToken = null;
        String tokenString = JAuthUtil.getUserToken(getAuthHeaders(wrappedRequest));
        boolean failedUserAuth = false;
        if (tokenString != null) {
            try {
                // A token id with no stored token counts as a failure, the same as a lookup
                // exception.
                userToken = findTokenById(tokenString, this.getQueryService(), getItemService());
                if (userToken != null) {
                    userPrincipal = userToken.getPrincipalId();
                } else {
                    failedUserAuth = true;
                }
                debug("The user principal identified in the request: \"%s\"", userPrincipal);
            } catch (TeamRepositoryException e) {
                debug("Unable to resolve user token identified by \"%s\".  TeamRepositoryException message: \"%s\"", tokenString, e.getMessage());
                failedUserAuth = true;
            }
        }

        //If both app and user get distinguished, then the app and user must be properly authenticated
        boolean authenticated = !failedAppAuth && !failedUserAuth;

        //No permit, write a failed auth response.
        if (!authenticated) {
            debug("Authentication failed because of malformed jauth auth headers");
            // Stale is reported only when a user token object was found and it has expired.
            boolean stale = userToken != null && isExpired(userToken);
            writeUnauthenticatedResponse(response, null, stale);
            return;
        }

        String oauthToken = null;
        String oauthSecret = null;
        // Without the override header, the first app_token value serves as the consumer key for
        // minting OAuth credentials.
        if (oauthConsumerKey == null && appTokens != null && appTokens.length > 0) oauthConsumerKey = appTokens[0];
        if (oauthConsumerKey != null && oauthConsumerKey.trim().length() > 0) {
            // The identity given to the OAuth service is built from the stored user token's
            // principal and roles, not from the request.
            Set<String> roles = rolesToSet(userToken.getRoles());
            UserIdentity userIdentity = new UserIdentity(userToken.getPrincipalId(), roles);
            String[] tokenAndSecret = generateOAuthTokenAndSecret(oauthConsumerKey, userIdentity);
            oauthToken = tokenAndSecret[0];
            oauthSecret = tokenAndSecret[1];
        }
        debug("Writing successful auth response status");
        // The stored user token itself is passed as the JAuth token; roles are passed as null
        // here.
        writeAuthResponse(response, appPrincipal, userPrincipal, null, userToken, null, oauthToken, oauthSecret, false);
    }

    /**
     * Trims each line and skips blank lines, returning null at end of input. For example, "  ",
     * "", " Host: x " yields "Host: x".
     */
    private static String getNextLine(BufferedReader reader) throws IOException {
        String readLine = reader.readLine();
        if (readLine == null) return null;
        readLine = readLine.trim();
        while (readLine != null && readLine.length() == 0) {
            readLine = reader.readLine();
            if (readLine != null) {
                readLine = readLine.trim();
            }
        }
        return readLine;
    }

    /**
     * This and the following accessors look the service up on every call instead of caching it.
     */
    private IRepositoryItemService getItemService() {
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return service;
    }

    private IServerQueryService getQueryService() {
        IServerQueryService service = (IServerQueryService) getService(IServerQueryService.class);
        return service;
    }

    private IInternalFriendsService getFriendsService() {
        IInternalFriendsService service = (IInternalFriendsService) getService(IInternalFriendsService.class);
        return service;
    }

    private IInternalOAuthServiceProvider getOAuthService() {
        IInternalOAuthServiceProvider oauthProvider = (IInternalOAuthServiceProvider) getService(IInternalOAuthServiceProvider.class);
        return oauthProvider;
    }
    
    private IAuthConfigurationProperties getAuthProperties() {
        IAuthConfigurationProperties service = (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
        return service;
    }

    /**
     * Attempts to get the current user from the app server by asking the container what the 
     * current user is. This is done by issuing a GET request to the IUserRoles service
     * including all the cookies found in the original request. If the response
     * carries a user principal, the userId and roles are returned; otherwise null.
     *  
     * @param originalRequest The request containing the user's cookie headers.
     * @return The userId and roles returned from the IUserRoles service
     */
    private UserIdentity getContainerUserIdentity(HttpServletRequest originalRequest) {
        UserIdentity userIdentity = null;
        debug("Entering getCurrentUserIdentity");
        
        try {
            // Get the location of the IUserRoles service
            Location userRolesLoc = Location.serviceLocation(this.getRequestRepositoryURL(), IUserRoles.class);

            // Setup a new GET request to it
            HttpGet get = new HttpGet(userRolesLoc.toAbsoluteUri());
            
            // Add all cookie headers to it
            Enumeration headers = originalRequest.getHeaders("Cookie");
            // Every Cookie header of the embedded request is copied, so the container sees the
            // same session cookies the caller sent.
            while (headers.hasMoreElements()) {
                String headerVal = (String)headers.nextElement();
                Header newHeader = new BasicHeader("Cookie", headerVal);
                debug("Adding header \"%s\" to the request", newHeader.getName());
                get.addHeader(newHeader);
            }

            // Asks for a form-encoded UTF-8 answer, which the handler below parses as query
            // parameters.
            get.addHeader("Accept", "application/x-www-form-urlencoded");
            get.addHeader("Accept-Charset", "UTF-8");
        
            // A new client is built for each call, and its connection manager is shut down in the
            // finally block whatever the outcome.
            final JazzHttpClient httpClient = HttpClientBuilder.buildDefaultHttpClient();
            try {
                final HttpContext context = httpClient.createDefaultHttpContext();
                final ResponseHandler<UserIdentity> responseHandler = new ResponseHandler<UserIdentity>() {
                    public UserIdentity handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
                        debug("Response from a GET to the current user URI: %s", response.getStatusLine().toString());
                        
                        // Any status other than 200 gives a null identity, which the SSO check
                        // answers as unauthenticated.
                        if (response.getStatusLine().getStatusCode() != 200) {
                            debug("Response from current user URI is %d - returning null", response.getStatusLine().getStatusCode());
                            return null;
                        }

                        if (response.getEntity() == null) {
                            debug("No response from current user URI - returning null");
                            return null;
                        }

                        UserIdentity userIdentity = null;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        // The first line seeds the buffer. An empty entity makes this throw, and
                        // the outer catch turns that into a null result. Later lines are appended
                        // with no separator.
                        StringBuffer query = new StringBuffer(reader.readLine());
                        String more = reader.readLine();
                        while (more != null) {
                            query.append(more);
                            more = reader.readLine();
                        }

                        Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(query.toString());

                        String[] vals = parsedResponse.get("user_principal");

                        // Exactly one user_principal value is required; a missing or repeated
                        // parameter gives a null identity.
                        if (vals != null && vals.length == 1) {
                            String principal = UriUtil.decode(vals[0]).trim();
                            
                            vals = parsedResponse.get("user_roles");
                            String roles = null;
                            // Missing or repeated roles degrade to an empty roles string with a
                            // warning, so the user still gets an identity.
                            if (vals != null && vals.length == 1) {
                                roles = UriUtil.decode(vals[0]).trim();
                            } else {
                                warn("Roles not available from in response from IUserRoles service");
                                roles = "";
                            }
                            
                            userIdentity = new UserIdentity(principal, rolesToSet(roles));
                        } else {
                            debug("Missing user principal");
                        }

                        return userIdentity;
                    }
                };

                HttpHost host = HostUtil.uriToHost(userRolesLoc.toAbsoluteUri());
                // The response handler's return value becomes the result of this call.
                userIdentity = httpClient.execute(host, get, responseHandler, context);
                debug("Value of userIdentity is %s", userIdentity);
                
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Every failure is logged only at debug level and swallowed, so callers just see null.
            debug("An error occurred while trying to determine the current user from the container: %s", e.getMessage());
        } finally {
            debug("Exiting  getCurrentUserFromContainer");
        }
        
        return userIdentity;
    }
    
    
    /**
     * Returns an array holding the access token at index 0 and the secret at index 1. A failed
     * consumer lookup or failed creation raises a problem with HTTP status 500, and an unknown
     * consumer raises one with 400.
     */
    private String[] generateOAuthTokenAndSecret(String consumerKey, UserIdentity userIdentity) throws OAuthProblemException {
        // Verify the consumer key is legit
        OAuthConsumerRegistrationDTO consumer = null;
        try {
            consumer = getOAuthService().getConsumer(consumerKey);
        } catch (TeamRepositoryException e1) {
            String msg = NLS.bind(Messages.getClientString("CheckAuth.3"), consumerKey, new Object[] { e1.getMessage() });
            error(msg);
            OAuthProblemException e = new OAuthProblemException(msg);
            e.setParameter("HTTP status", 500);
            throw e;
        }
        
        if (consumer != null) {
            debug("Generating token and secret for response");
            try {
                // The key taken from the stored consumer record, rather than the caller's string,
                // is passed when creating the token.
                String[] tokenAndSecret = getOAuthService().createAccessTokenAndSecret(consumer.getKey(), userIdentity);
                return tokenAndSecret;
            } catch (TeamRepositoryException e) {
                String msg = NLS.bind(Messages.getClientString("CheckAuth.4"), e.getMessage(), new Object[0]);
                error(msg);
                OAuthProblemException e1 = new OAuthProblemException(msg);
                e1.setParameter("HTTP status", 500);
                throw e1;
            }
        } else {
            // 400 Bad Request
            String msg = NLS.bind(Messages.getClientString("CheckAuth.5"), consumerKey, new Object[0]);
            debug(msg);
            OAuthProblemException e = new OAuthProblemException(msg);
            e.setParameter("HTTP status", 400);
            throw e;
        }
    }

}
