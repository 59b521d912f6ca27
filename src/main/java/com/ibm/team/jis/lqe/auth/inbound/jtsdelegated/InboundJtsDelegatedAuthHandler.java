package com.ibm.team.jis.lqe.auth.inbound.jtsdelegated;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.auth.oauth10a.AbstractOAuthConsumer;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthAccessToken;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthRequestToken;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HostUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;
import com.ibm.team.jis.lqe.util.UriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Authenticates inbound requests by delegating to the JTS checkauth service. A request can
 * identify itself either with a cookie naming a stored access token, or with its own OAuth
 * Authorization header.
 */
public class InboundJtsDelegatedAuthHandler extends AbstractOAuthConsumer implements IInboundAuthHandler {
    
    private static Log logger = LogFactory.getLog(InboundJtsDelegatedAuthHandler.class);

    /** The jts checkauth response parameters */
    private static final String AUTH_PARM           = "authenticated";
    private static final String AUTH_CHALLENGE_PARM = "auth_challenge_header";
    private static final String USER_PRINCIPAL_PARM = "user_principal";
    private static final String USER_ROLES_PARM     = "user_roles";
    private static final String OAUTH_TOKEN_PARM    = "oauth_token";
    private static final String OAUTH_SECRET_PARM   = "oauth_secret";
    private final static String OAUTH_VERIFIER = "oauth_verifier";
    /**
     * This has the same value as OAUTH_TOKEN_PARM. The callback reads the request token from the
     * oauth_token query parameter.
     */
    private final static String AUTHORIZED_REQUEST_TOKEN_PARAM_NAME = "oauth_token";  //$NON-NLS-0$
    private final static String REQUEST_TOKEN_SECRET_PARAM_NAME = "request_token_secret"; //$NON-NLS-0$

    /**
     * requestTokenStorage maps a request token to its secret until the callback exchanges it.
     * inboundAuthStorage maps an access token to its secret for cookie lookups.
     */
    private final Configuration                 config;
    private final ILQEDatabaseConfiguration     inboundAuthStorage;
    private final ILQEDatabaseConfiguration     requestTokenStorage;
    private final IHttpContextFactory           httpContextFactory;
    private final JtsDiscoveryHelper            jtsDiscoveryHelper;

    public InboundJtsDelegatedAuthHandler(
            Configuration                   config,
            ILQEDatabaseConfiguration       requestTokenStorage,
            ILQEDatabaseConfiguration       inboundAuthStorage,
            IHttpContextFactory             httpContextFactory,
            JtsDiscoveryHelper              jtsDiscoveryHelper)
    {
        this.config = config;
        this.requestTokenStorage = requestTokenStorage;
        this.inboundAuthStorage = inboundAuthStorage;
        this.httpContextFactory = httpContextFactory;
        this.jtsDiscoveryHelper = jtsDiscoveryHelper;
    }

    @Override
    public IExtendedPrincipal getPrincipal(HttpServletRequest req) {
        OAuthPrincipal principal = null;

        // The consumer key and secret are read from configuration on every call.
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(
                config.getString("jts.consumerKey"),
                config.getString("jts.consumerSecret"));
        try {
            OAuthAccessToken accessToken = null;
            // The cookie is checked first. When a stored token matches, any OAuth Authorization
            // header on the request is not consulted.
            if (hasAccessTokenInCookie(req)) {
                // get the userToken from our cookie and retrieve the corresponding valid token from our local storage
                accessToken = getAccessTokenFromCookie(req);
                principal = getUserPrincipal(consumer, accessToken);
            } else if (hasAuthorizationHeader(req)) {
                // Pass client-provided OAuth headers to checkauth service.
                principal = getPrincipalFromServletRequest(req, jtsDiscoveryHelper.getCheckAuthUrl(), consumer.consumerKey);
            }
        }
        catch (IOException e) {
            // An unauthorized result only means no user is logged in, so null is returned without
            // a warning. Casting to Object lets this instanceof check compile whatever the
            // relationship between the two exception types.
            if ((Object) e instanceof HttpUnauthorizedException) {
                // swallow the unauthorized exception, someone just not logged in
            } else {
                logger.warn("A problem occurred while attempting to get a user principal from the request", e);
            }
        } catch (URISyntaxException e) {
            logger.warn("A problem occurred while attempting to get a user principal from the request", e);
        }
        // A null result means the request is not authenticated, and the caller is expected to send
        // a challenge.
        return principal == null ? null :
            new JtsDelegatedAuthPrincipal(principal, httpContextFactory, this.jtsDiscoveryHelper);
    }
    
    @Override
    public void respondWithChallenge(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(
                config.getString("jts.consumerKey"),
                config.getString("jts.consumerSecret"));
        try {
            // Requests for HTML are sent to the login page; all others get a 401 carrying the
            // authorization URL in a header.
            if (HttpRequestUtil.isRequestForHtml(request)) {
                sendUnauthorized302(consumer, request, response);
            } else {
                sendUnauthorized401(consumer, request, response);
            }
        } catch (URISyntaxException e) {
            // The URISyntaxException is kept as the cause, because this method may only throw
            // IOException.
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    @Override
    public void handleCallback(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(
                config.getString("jts.consumerKey"),
                config.getString("jts.consumerSecret"));
        OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
        String ret = request.getParameter("return");
        // The "return" value later becomes the Location of the 303. It must be relative or have
        // the same scheme, host and port as this callback request; otherwise the response is 400
        // and no token exchange happens.
        if (ret != null && !isSameOrigin(ret, HttpRequestUtil.getAbsoluteRequestUri(request))) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // ask the provider for an access token
        try {
            // The request token, and its secret when the query has none, come from the callback
            // query string.
            OAuthRequestToken requestToken = getAuthorizedRequestTokenFromRequest(request);
            OAuthAccessToken accessToken = exchangeRequestTokenForAccessToken(provider, consumer, requestToken);
            // now that we have the access token remove the request token from the db so we don't try to re-use it
            requestTokenStorage.clearProperty(requestToken.token);
            // store the access token in our db
            inboundAuthStorage.setProperty(accessToken.token, accessToken.secret);
            // A 303 makes the browser follow the Location with a GET.
            response.setStatus(HttpServletResponse.SC_SEE_OTHER); // 303
            response.setHeader("Location", ret);
            // set a cookie for the userToken
            CookieUtil.setCookieHeader(response, "lqe.authIdentifier", accessToken.token, request.getContextPath(), null, request.isSecure());
        } catch (URISyntaxException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Verifies that the application is correctly configured
     * according to the JTS
     * 
     * @throws IOException
     * @throws ClientProtocolException
     * @throws URISyntaxException 
     */
    public void validateJtsConfig() throws IOException, ClientProtocolException, URISyntaxException {
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(
                config.getString("jts.consumerKey"),
                config.getString("jts.consumerSecret"));

        // Signing with an empty access token and secret means only the consumer key and secret
        // take part. The call therefore checks that the JTS accepts this consumer. Any failure
        // surfaces as an exception; the returned principal is ignored.
        URI currentUserUri = URI.create(jtsDiscoveryHelper.getCurrentUserServiceUrl());
        HttpHost host = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());
        HttpGet request = new HttpGet(currentUserUri);
        
        // The empty access token makes this a consumer-only signature.
        addAuthorizationHeader(request, host, consumer, new OAuthAccessToken("", ""));

        getPrincipalFromRequest(request, host, jtsDiscoveryHelper.getCheckAuthUrl());
    }

    /**
     * Passes the given HTTP request to the JTS checkauth REST service to get
     * the principal corresponding to the authorization header (if any).  The
     * <code>request</code> must already contain an appropriate <code>Authorization</code>
     * header.
     * 
     * @param request
     *            the request with the authorization headers to be sent to the
     *            checkauth service
     * @param host
     *            the host to use to create an absolute request URI if needed
     * @param checkAuthUri
     *            the URI to send the request to the JTS checkauth service
     * @return a principal and associated information
     * @throws IOException
     *             if a error occurs
     * @throws ClientProtocolException
     */
    private OAuthPrincipal getPrincipalFromRequest(HttpRequest request, HttpHost host, String checkAuthUri) throws IOException, ClientProtocolException
    {
        return getPrincipalFromRequest(request, host, checkAuthUri, null);
    }

    /**
     * Passes the given HTTP request to the JTS checkauth REST service to get
     * the principal corresponding to the authorization header (if any).  The
     * <code>request</code> must already contain an appropriate <code>Authorization</code>
     * header.
     * 
     * @param request
     *            the request with the authorization headers to be sent to the
     *            checkauth service
     * @param host
     *            the host to use to create an absolute request URI if needed
     * @param checkAuthUri
     *            the URI to send the request to the JTS checkauth service
     * @param consumerKey
     *            The consumer key for the calling application.
     * @return a principal and associated information
     * @throws IOException
     *             if a error occurs
     * @throws ClientProtocolException
     */
    private OAuthPrincipal getPrincipalFromRequest(HttpRequest request, HttpHost host,
                                                  String checkAuthUri, String consumerKey) throws IOException,
                                                         ClientProtocolException
    {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // checkAuthUri is the endpoint the blob is posted to, not the URI being checked.
        if (checkAuthUri == null) {
            throw new IllegalArgumentException("checkAuthUri must not be null");
        }

        validateRequest(request);

        String     uri    = null;

        // This uses the same URI rule as getAuthorizationHeader: the URI of the original wrapped
        // request. That keeps the forwarded request line equal to the URI that was signed.
        if (request instanceof RequestWrapper) {
            uri = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();
        } else {
            uri = request.getRequestLine().getUri();
        }

        URI absUri = null;

        try {
            absUri = new URI(uri);
            // A relative request URI is resolved against host. Without a host the call fails with
            // IllegalArgumentException, and a URI that cannot be parsed becomes an IOException.
            if (!absUri.isAbsolute()) {
                if (host == null) {
                    throw new IllegalArgumentException(
                            "CRJZS0253E The request URI is not valid because the host is missing.");
                }

                // absolute it!
                absUri = HostUtil.hostToUri(host, uri);
            }
        } catch (URISyntaxException e1) {
            throw new IOException(
                                  String.format(
                                                "An error occurred while parsing the request URI: \"%s\": \"%s\"", //$NON-NLS-0$
                                                request.getRequestLine().getUri(),
                                                e1.getMessage()));
        }

        // build header blob
        StringBuilder requestBuf = new StringBuilder(255);
        requestBuf.append(
                          String.format("%s %s %s\n", request.getRequestLine().getMethod(), absUri, request.getRequestLine().getProtocolVersion().toString())); //$NON-NLS-0$
        // copy headers to buffer
        for (Header header : request.getAllHeaders()) {
            requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue())); //$NON-NLS-0$
        }

        // Append the X-Jazz-Body header if applicable
        addXJazzBodyHeader(request, requestBuf);
        return getPrincipalFromRequest(requestBuf, checkAuthUri, consumerKey);
     }

 /**
  * Sends the given request to the JTS checkauth servlet to determine if the
  * user is authenticated or not.  Upon successful completion, this method
  * returns the user info associated with the user principal; if the
  * authentication failed, an exception is thrown.
  * <p>
  * Depending on the authentication data, the returned userInfo may not always
  * have <code>oauthToken</code> and/or <code>oauthSecret</code> set to non-empty
  * values.
  * 
  * @param requestBuf
  *            the request buffer that is to be passed on.
  * @param checkAuthUri
  *            the URI used to request a checkauth.
  * @param consumerKey
  *            The consumer key for the calling application.  If not <code>null</code>,
  *            it will be added to the check authentication request as the
  *            application id override.
  * @return the userInfo object populated from the attributes in the
  *         result document
  * @throws IOException
  *             if the authentication failed or anything else goes wrong
  */
 private OAuthPrincipal getPrincipalFromRequest(StringBuilder requestBuf, String checkAuthUri, String consumerKey)
             throws IOException, ClientProtocolException {
     // This header carries the calling application's consumer key, so checkauth evaluates the
     // request on behalf of that application.
     final String APPLICATION_KEY_OVERRIDE_HEADER = "X-com-ibm-team-repository-auth-application-id-override"; //$NON-NLS-0$
     HttpResponse checkAuthResponse = null;

     try {
         HttpPost postRequest = new HttpPost(checkAuthUri);
         // set content-type
         String contentType = String.format("%s;charset=%s", "text/plain", "UTF-8"); //$NON-NLS-0$ //$NON-NLS-1$
         StringEntity requestEntity = null;
         try {
             requestEntity = new StringEntity(requestBuf.toString(), "UTF-8"); //$NON-NLS-0$
         } catch (UnsupportedCharsetException e) {
             throw new IOException(String.format("Unexpected error creating StringEntity: %s", e.getMessage())); //$NON-NLS-0$
         }
         requestEntity.setContentType(contentType);

         // Copy request as payload to post request
         postRequest.setEntity(requestEntity);
         postRequest.setHeader("Content-Type", contentType); //$NON-NLS-0$

         // If we have a consumer key, add it to the app id override
         // header.
         if (consumerKey != null) {
             postRequest.setHeader(APPLICATION_KEY_OVERRIDE_HEADER, consumerKey);
         }

         // make the request
         checkAuthResponse = HttpClientManager.getAdminHttpClient().execute(postRequest);

         int responseStatusCode = checkAuthResponse.getStatusLine().getStatusCode();

         // Process error responses
         if (responseStatusCode != HttpServletResponse.SC_OK) {
             // Non-200 statuses are passed to HttpErrorHandler before any attempt to parse the
             // body.
             HttpErrorHandler.responseToException(checkAuthResponse, null);
         }
         // Parse response
         HttpEntity entity = checkAuthResponse.getEntity();
         if (entity == null) {
             throw new HttpResponseException(
                                             responseStatusCode,
                                             String.format("Unexpected empty response from service \"%s\"", checkAuthUri)); //$NON-NLS-0$
         }
         // The body is form-encoded, for example
         // "authenticated=true&user_principal=...&user_roles=...". Each value is URL-decoded
         // separately below.
         String authInfo = EntityUtils.toString(entity, "UTF-8").trim(); //$NON-NLS-0$

         Map<String, String[]> parms = UriUtil.parseQueryParameters(authInfo);

         String[] authParm = parms.get(AUTH_PARM);
         if (authParm == null || authParm.length == 0)
             throw new HttpResponseException(
                                             responseStatusCode,
                                             String.format(
                                                           "Unexpected missing \"%s\" parm response from service \"%s\"", //$NON-NLS-0$
                                                           AUTH_PARM,
                                                           checkAuthUri));

         // Boolean.valueOf treats anything other than "true" (ignoring case) as false, including
         // an empty value.
         Boolean authenticated = Boolean.valueOf(UriUtil.decode(authParm[0]));
         if (!authenticated) {
             // When authentication fails, the decoded challenge becomes the WWW-Authenticate
             // header of a synthetic 401 response, which is handed to HttpErrorHandler. If that
             // call returns, an HttpResponseException is thrown instead. Its status is the
             // checkauth HTTP status, normally 200, not 401.
             String[] challenge = parms.get(AUTH_CHALLENGE_PARM);
             if (challenge != null && challenge.length != 0) {
                 BasicHttpResponse basicResponse =
                         new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
                                                                   HttpServletResponse.SC_UNAUTHORIZED,
                                                                   "Unauthorized")); //$NON-NLS-0$
                 String authHeader = UriUtil.decode(challenge[0]);
                 basicResponse.setHeader(HttpHeaders.WWW_AUTHENTICATE, authHeader);
                 HttpErrorHandler.responseToException(basicResponse, null);
                 throw new HttpResponseException(
                                                 responseStatusCode,
                                                 String.format("Authentication failed with the following challenge: %s", //$NON-NLS-0$
                                                               authHeader));
             } else {
                 throw new HttpResponseException(
                                                 responseStatusCode,
                                                 String.format(
                                                               "Unexpected missing \"%s\" parm response from service \"%s\"", //$NON-NLS-0$
                                                               AUTH_CHALLENGE_PARM,
                                                               checkAuthUri));
             }
         }
         // user_principal and user_roles must be present. oauth_token and oauth_secret may be
         // missing; with form-based login they default to empty strings.
         String[] userParm = parms.get(USER_PRINCIPAL_PARM);
         if (userParm == null || userParm.length == 0) {
             throw new HttpResponseException(
                                             responseStatusCode,
                                             String.format(
                                                           "Unexpected missing \"%s\" parm response from service \"%s\"", //$NON-NLS-0$
                                                           USER_PRINCIPAL_PARM,
                                                           checkAuthUri));
         }
         logger.debug(String.format("User Principal: %s", UriUtil.decode(userParm[0]))); //$NON-NLS-0$

         String[] rolesParm = parms.get(USER_ROLES_PARM);
         if (rolesParm == null || rolesParm.length == 0) {
             throw new HttpResponseException(
                                             responseStatusCode,
                                             String.format(
                                                           "Unexpected missing \"%s\" parm response from service \"%s\"", //$NON-NLS-0$
                                                           USER_ROLES_PARM,
                                                           checkAuthUri));
         }
         logger.debug(String.format("User roles: %s", UriUtil.decode(rolesParm[0]))); //$NON-NLS-0$

         String[] oauthToken = parms.get(OAUTH_TOKEN_PARM);
         if (oauthToken == null || oauthToken.length == 0) {
             // permit this to be null for forms based 
             oauthToken = new String[] { "" }; //$NON-NLS-0$
         }
         logger.debug(String.format("OAuth Token: %s", UriUtil.decode(oauthToken[0]))); //$NON-NLS-0$

         String[] oauthSecret = parms.get(OAUTH_SECRET_PARM);
         if (oauthSecret == null || oauthSecret.length == 0) {
             // forms based auth, not oauth, not going to be there
             oauthSecret = new String[] { "" }; //$NON-NLS-0$
         }
         logger.debug(String.format("OAuth Secret: %s", //$NON-NLS-0$
                 oauthSecret[0] == null || oauthSecret[0].length() == 0 ? "<none>" : "<hidden>"));

         return new OAuthPrincipal(UriUtil.decode(oauthToken[0]),
                                   UriUtil.decode(oauthSecret[0]),
                                   UriUtil.decode(userParm[0]),
                                   UriUtil.decode(rolesParm[0]));
     } finally {
         // The response is always released, including when any of the checks above throws.
         if (checkAuthResponse != null) {
             HttpResponseUtil.finalize(checkAuthResponse);
         }
     }
 }

 /**
  * Adapter from HttpServletRequest to OAuth checkauth call.
  * 
  * @param request
  * @param checkAuthUri
  * @param consumerKey
  * @return
  * @throws IOException
  * @throws ClientProtocolException
  */
 @SuppressWarnings("unchecked")
 private OAuthPrincipal getPrincipalFromServletRequest(HttpServletRequest request, String checkAuthUri, String consumerKey)
             throws IOException, ClientProtocolException {

     if (request == null) {
         throw new IllegalArgumentException("request must not be null");
     }

     if (checkAuthUri == null) {
         throw new IllegalArgumentException("checkAuthUri must not be null");
     }

     // Use this request to OAuth check, not proxied one
     StringBuffer absUri = request.getRequestURL();
     if (request.getQueryString() != null) {
         absUri.append('?' + request.getQueryString());
     }

     // build header blob
     StringBuilder requestBuf = new StringBuilder();
     requestBuf.append(String.format("%s %s %s\n", request.getMethod(), absUri, request.getProtocol())); //$NON-NLS-0$
     // Each value of a repeated header is written on its own "Name: value" line.
     for (Enumeration<String> headers = request.getHeaderNames(); headers.hasMoreElements();) {
         String name = headers.nextElement();
         for (Enumeration<String> values = request.getHeaders(name); values.hasMoreElements();) {
             requestBuf.append(String.format("%s: %s\n", name, values.nextElement())); //$NON-NLS-0$
         }
     }

     // Append the X-Jazz-Body header if applicable
     addXJazzBodyHeader(request, requestBuf);
     return getPrincipalFromRequest(requestBuf, checkAuthUri, consumerKey);
 }
    
    /**
     * Gets a JIS user principal using the provided consumer and access token.
     * @param consumer consumer in use.
     * @param accessToken access token to use.
     * @return a JIS user principal.
     * @throws IOException if a problem occurs.
     * @throws URISyntaxException if the current user service URI was improperly formed
     */
    private OAuthPrincipal getUserPrincipal(
            OAuthConsumerProperties    consumer,
            OAuthAccessToken           accessToken)
    throws IOException, URISyntaxException
    {
        // The signed GET to the current-user service is never executed itself. It is turned into a
        // text blob and posted to checkauth, which resolves the user.
        String checkAuthProperty = jtsDiscoveryHelper.getCheckAuthUrl();

        URI currentUserUri = URI.create(jtsDiscoveryHelper.getCurrentUserServiceUrl());
        HttpHost host = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());
        HttpGet request = new HttpGet(currentUserUri);
        
        addAuthorizationHeader(request, host, consumer, accessToken);
        return getPrincipalFromRequest(request, host, checkAuthProperty);
    }

    private void sendUnauthorized302(OAuthConsumerProperties consumer,
                                     HttpServletRequest req,
                                     HttpServletResponse resp)
        throws IOException, URISyntaxException
    {
        OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
        // get a request token from the provider
        OAuthRequestToken newToken = getNewRequestTokenFromProvider(provider, consumer, getCallback(req));
        // The request token secret is stored under its token so the callback can find it when the
        // query carries only the token and a verifier.
        requestTokenStorage.setProperty(newToken.token, newToken.secret);
        
        // These attributes pass the authorization URL and request token to the included page.
        req.setAttribute("com.ibm.team.jis.lqe.userAuthUrl", provider.userAuthorizationURL);
        req.setAttribute("com.ibm.team.jis.lqe.accessToken", newToken.token);
        req.setAttribute("com.ibm.team.jis.lqe.tokenSecret", newToken.secret);
        
        RequestDispatcher rd = req.getServletContext().getRequestDispatcher("/WEB-INF/web/auth-redirect.jsp");
        
        try {
            resp.setHeader("Content-Type", "text/html; charset=UTF-8");
            
            // An expired date (epoch 0) clears any stale authentication cookie before the new
            // login flow starts.
            CookieUtil.setCookieHeader(resp, "lqe.authIdentifier", "", req.getContextPath(), new Date(0), req.isSecure());
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            rd.include(req, resp);
        } catch (ServletException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Construct a url from the user authorization URL of the given provider
     * and a request token.
     * 
     * @param provider
     * @param requestToken
     * @return
     * @throws IOException
     */
    private String buildAuthorizationRedirectURL(OAuthProviderProperties provider, OAuthRequestToken requestToken)
        throws IOException 
    {
        validateProvider(provider);
        validateRequestToken(requestToken);

        // Both the secret and the token are added to the authorization URL, so they come back to
        // the callback in its query string. The result is userAuthorizationURL followed by
        // "request_token_secret=...&oauth_token=...", joined with '?' or '&'.
        List<OAuth.Parameter> parameters = OAuth.newList(REQUEST_TOKEN_SECRET_PARAM_NAME, requestToken.secret,
                AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, requestToken.token);

        return OAuth.addParameters(provider.userAuthorizationURL, parameters);
    }

    private void sendUnauthorized401(OAuthConsumerProperties consumer,
                                     HttpServletRequest req,
                                     HttpServletResponse resp)
        throws IOException, URISyntaxException
    {
        OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
        // get a request token from the provider
        OAuthRequestToken newToken = getNewRequestTokenFromProvider(provider, consumer, getCallback(req));
        requestTokenStorage.setProperty(newToken.token, newToken.secret);
        // validateProvider requires the request-token, access-token and user-authorization URLs
        // all to be non-empty, although only the user-authorization URL is used here.
        String authorizationURL = buildAuthorizationRedirectURL(provider, newToken);

        // Clients that are not browsers get the URL to authorize at in this header, and an OAuth
        // challenge whose realm is the application root URL.
        resp.setHeader("X-jazz-web-oauth-url", authorizationURL);
        resp.setHeader(HttpHeaders.WWW_AUTHENTICATE, MessageFormat.format("OAuth realm=\"{0}\"", HttpRequestUtil.getAppRootUrl(req))); //$NON-NLS-0$
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token)
        throws IOException, URISyntaxException
    {
        addAuthorizationHeader(request, host, consumer, token, false);
    }

    private void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token, boolean addSecretAsParam)
        throws IOException, URISyntaxException
    {
        String authorizationHeader = getAuthorizationHeader(request, host, consumer, token, addSecretAsParam);
        // addHeader appends, so any Authorization header already on the request stays alongside
        // this one.
        request.addHeader("Authorization", authorizationHeader); //$NON-NLS-1$
    }

    private String getAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token, boolean addSecretAsParam)
        throws IOException, URISyntaxException
    {
        String uri;
        if (request instanceof RequestWrapper) {
            uri = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();
        } else {
            uri = request.getRequestLine().getUri();
        }
        URI absUri;
        absUri = new URI(uri);
        // A relative URI is made absolute from the host; without a host this fails as
        // URISyntaxException.
        if (!absUri.isAbsolute()) {
            if (host == null) {
                throw new URISyntaxException(uri, 
                        "CRJZS0253E The request URI is not valid because the host is missing.");
            }
            absUri = HostUtil.hostToUri(host, uri);
        }
        String method = request.getRequestLine().getMethod();
        return getAuthorizationHeaderInternal(request, absUri.toString(), method, consumer, null, token.token, token.secret, addSecretAsParam, null /* realm */, null /* oauthSignatureMethod */);    
    }

    private String getCallback(HttpServletRequest req)
        throws UnsupportedEncodingException
    {
        return URI.create(req.getRequestURL().toString()).resolve(
                MessageFormat.format("{0}{1}?return={2}", req.getContextPath(), "/inbound-auth-callback", URLEncoder.encode(HttpRequestUtil.getAbsoluteRequestUri(req), "UTF-8")))
                .toString();
    }

    private boolean hasAccessTokenInCookie(HttpServletRequest req) {
        return getAccessTokenFromCookie(req) != null;
    }

    private static boolean isSameOrigin(String target, String reference) {
        try {
            URI t = new URI(target);
            if (t.getScheme() == null && t.getRawAuthority() == null) {
                return true;
            }
            URI r = new URI(reference);
            return t.getScheme() != null && t.getScheme().equalsIgnoreCase(r.getScheme())
                    && t.getHost() != null && t.getHost().equalsIgnoreCase(r.getHost())
                    && t.getPort() == r.getPort();
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
    /**
     * Only a cookie value that is a key in inboundAuthStorage counts. Unknown values are skipped,
     * and the first stored match among several same-named cookies wins.
     */
    private OAuthAccessToken getAccessTokenFromCookie(HttpServletRequest req) {
        if (req.getCookies() != null) {
            for (Cookie cookie : req.getCookies()) {
                if ("lqe.authIdentifier".equals(cookie.getName())) {
                    String value = cookie.getValue();
                    if (inboundAuthStorage.containsKey(value)) {
                        return new OAuthAccessToken(value, inboundAuthStorage.getString(value));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Method getAuthorizedRequestTokenFromRequest.
     * </p>
     * Gets the authorized request token from the query parameters of the
     * absolute URI of the given request.
     * 
     * @return returns null if the request has not yet been authorized.
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(HttpServletRequest request) 
        throws URISyntaxException 
    {
        validateRequest(request);        
        URI uri = new URI(HttpRequestUtil.getAbsoluteRequestUri(request));
        return getAuthorizedRequestTokenFromRequest(uri);
    }

    /**
     * Method getAuthorizedRequestTokenFromRequest.
     * </p>
     * This method is used to authorize a new request by getting the authorized
     * request token from a request uri (with OAuth token and validator).
     * Generally used in call back scenarios where you are verifying that the
     * user has actually allowed permission for the application to work on their behalf.
     * 
     * @return returns null if the request has not yet been authorized.
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return getAuthorizedRequestTokenFromRequest(uri.getRawQuery());
    }

    /**
     * Method getAuthorizedRequestTokenFromRequest.
     * </p>
     * This method is used to authorize a new request by getting the authorized
     * request token from a request uri (with OAuth token and validator).
     * Generally used in call back scenarios where you are verifying that the
     * user has actually allowed permission for the application to work on their behalf.
     * May return null if the request has not yet been authorized
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(String queryString) {
        String token = "";
        String secret = "";
        String verifier = null;
        if (queryString == null) {
            return null;
        } else {
            List<OAuth.Parameter> parameters = OAuth.decodeForm(queryString);
            for (OAuth.Parameter parameter: parameters) {
                if (parameter.getKey().equals(AUTHORIZED_REQUEST_TOKEN_PARAM_NAME)) {
                    token = parameter.getValue();
                } else if (parameter.getKey().equals(REQUEST_TOKEN_SECRET_PARAM_NAME)) {
                    secret = parameter.getValue();
                    // Form decoding turns '+' into a space. A '+' inside the base64-style secret
                    // would otherwise be damaged, so spaces are turned back into '+'.
                    if (secret != null && secret.indexOf(" ") != -1)
                    {
                        secret = secret.replace(" ", "+");
                    }
                } else if (parameter.getKey().equals(OAUTH_VERIFIER)) {
                    verifier = parameter.getValue();
                }
            }
        }
        // A missing or empty oauth_token returns null, meaning the request has not been authorized
        // yet. A null query string also returns null.
        if (token != null && token.length() > 0) {
            // A secret supplied in the query is used as given. If a verifier is present and no
            // secret came in the query, the secret that was stored under this token when the
            // challenge was sent is looked up in requestTokenStorage.
            if (verifier != null) {
                secret = (secret != "") ? secret :  
                             requestTokenStorage != null ? requestTokenStorage.getString(token) : null;
            }
            return new OAuthRequestToken(token, secret, verifier);
        } else {
            return null;
        }
    }

    /**
     * Determines if a request contains an OAuth authorization header.
     * 
     * @param request
     * @return <code>true</code> if the request has an OAuth authorization header,
     *         <code>false</code> if it does not
     */
    private boolean hasAuthorizationHeader(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        for (Enumeration<String> headers =
                request.getHeaders(HttpHeaders.AUTHORIZATION); headers.hasMoreElements();)
        {
            String header = headers.nextElement();
            // Only Authorization values beginning with "oauth", after trimming and ignoring case,
            // qualify. Basic and other schemes do not.
            if (header.trim().toLowerCase().startsWith("oauth")) {
                logger.debug(MessageFormat.format("Request \"{0}\" has an oauth authorization header: \"{1}\"",
                                                  request.getRequestURI(), header));
                return true;
            }
        }
        logger.debug(MessageFormat.format("Request \"{0}\" contains no authorization headers",
                                          request.getRequestURI()));
        return false;
    }

    /**
     * Adds the X-Jazz-Body header to the given request buffer.
     * 
     * @param request
     *            the request containing the URL form
     * @param requestBuf
     *            the request buffer to which the header will be added
     * 
     * @throws IOException
     *             if an error occurs
     * @throws UnsupportedEncodingException
     */
    private void addXJazzBodyHeader(HttpRequest request, StringBuilder requestBuf)
            throws IOException, UnsupportedEncodingException {
        if (request.getRequestLine().getMethod().equalsIgnoreCase("POST")) { //$NON-NLS-0$
            // Form based authentication uses the content type, so only do this
            // if the content type says it is a form encoded submission
            Header contentTypeHeader = request.getFirstHeader(org.apache.http.HttpHeaders.CONTENT_TYPE);
            if (contentTypeHeader != null
                    && contentTypeHeader.getValue().toLowerCase().startsWith("application/x-www-form-urlencoded")
                    && request instanceof HttpEntityEnclosingRequest) { //$NON-NLS-0$
                HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
                HttpEntity entity = entityRequest.getEntity();
                if (entity != null) {
                    // The X-Jazz-Body header causes the request
                    // body to be read and stored for
                    // evaluation. Subsequent calls to request.getEntity()
                    // return a BufferedHttpEntity that is set into
                    // the request.
                    if (!entity.isRepeatable()) {
                        // ensure the request body remains available to be
                        // forwarded if necessary
                        entity = new BufferedHttpEntity(entity);
                        entityRequest.setEntity(entity);
                    }
                    // With no charset argument, EntityUtils uses the entity's declared charset, or
                    // ISO-8859-1 when none is declared.
                    String query = EntityUtils.toString(entity).trim();
                    // An empty or whitespace-only body adds no X-Jazz-Body line at all.
                    if (query.length() > 0) {
                        BasicHeader header = new BasicHeader("X-Jazz-Body", query); //$NON-NLS-0$
                        requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue())); //$NON-NLS-0$
                    }
                }
            }
        }
    }

    /**
     * Adds the <code>X-Jazz-Body</code> header to the given request buffer.
     * 
     * @param request
     *            the request containing the post body
     * @param requestBuf
     *            the request buffer to which the header will be added
     * 
     * @throws IOException
     *             if an error occurs
     */
    private void addXJazzBodyHeader(HttpServletRequest request, StringBuilder requestBuf) throws IOException {
        if (request.getMethod().equalsIgnoreCase("POST")) { //$NON-NLS-0$
            // Form based authentication uses the content type, so only do this
            // if the content type says it is a form encoded submission
            if (request.getContentType() != null &&
                request.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-0$

                BufferedReader reader = request.getReader();
                // Unlike the HttpRequest variant, this line is written even when the body is
                // empty, producing "X-Jazz-Body: " followed by a newline.
                requestBuf.append("X-Jazz-Body: ");

                // The body is copied in 4 KiB chunks, but the whole body ends up in memory inside
                // requestBuf.
                char[] buffer = new char[ 4 * 1024 ];
                int read;
                while (-1 != (read = reader.read(buffer))) {
                    requestBuf.append(buffer, 0, read);
                }
                requestBuf.append("\n");
            }
        }
    }

    private static void validateRequest(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("HttpServletRequest must not be null");
        }
    }

    private static void validateRequest(HttpRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("HttpRequest must not be null");
        }
    }

    private static void validateRequestToken(OAuthRequestToken token) {
        if (token == null) {
            throw new IllegalArgumentException("OAuthRequestToken must not be null");
        } else if (token.token == null) {
            throw new IllegalArgumentException("OAuthRequestToken.token must not be null");
        } else if (token.secret == null) {
            throw new IllegalArgumentException("OAuthRequestToken.secret must not be null");
        }
    }

    private static void validateProvider(OAuthProviderProperties provider) {
        if (provider == null) {
            throw new IllegalArgumentException("OAuthProviderProperties must not be null");
        } else if (provider.requestTokenURL == null || provider.requestTokenURL.equals("")) {
            throw new IllegalArgumentException("OAuthProviderProperties.requestTokenURL must not be null or empty");
        } else if (provider.accessTokenURL == null || provider.accessTokenURL.equals("")) {
            throw new IllegalArgumentException("OAuthProviderProperties.accessTokenURL must not be null or empty");
        } else if (provider.userAuthorizationURL == null || provider.userAuthorizationURL.equals("")) {
            throw new IllegalArgumentException("OAuthProviderProperties.userAuthorizationURL must not be null or empty");
        }
    }

    /**
     * This class represents an OAuth-based user principal.
     */
    public static class OAuthPrincipal {
        private final String   _userToken;
        private final String   _tokenSecret;
        private final String   _principal;
        private final String[] _roles;

        /** The userToken for this principal */
        public String getAccessToken() {
            return _userToken;
        }

        /** The tokenSecret for this principal */
        public String getTokenSecret() {
            return _tokenSecret;
        }

        /** The name of this principal */
        public String getName() {
            return _principal;
        }

        /** The roles associated with this principal */
        public String[] getRoles() {
            return _roles;
        }

        /**
         * Token, secret and principal must not be null; roleStr may be null. Roles are split on
         * commas into a set, so duplicates and empty parts disappear and order is not kept. For
         * example "a,,b,a" gives the two roles a and b, and null gives an empty array.
         */
        OAuthPrincipal(String token, String secret, String principal, String roleStr) {
            if (token == null)
                throw new IllegalArgumentException("token must not be null");
            if (secret == null)
                throw new IllegalArgumentException("secret must not be null");
            if (principal == null)
                throw new IllegalArgumentException("principal must not be null");

            _userToken = token;
            _tokenSecret = secret;
            _principal = principal;

            Set<String> roles = new HashSet<String>(5);
            if (roleStr != null) {
                StringTokenizer tokenizer = new StringTokenizer(roleStr, ",");
                while (tokenizer.hasMoreElements()) {
                    roles.add(tokenizer.nextToken());
                }
            }
            _roles = roles.toArray(new String[roles.size()]);
        }
    }
}
