package com.ibm.team.jis.lqe.auth.inbound.jtsdelegated;

import com.ibm.team.integration.lqe.lib.auth.oauth.AbstractOAuthConsumer;
import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthRequestToken;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpUnauthorizedException;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HostUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.UriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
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
 * Authenticates inbound requests by delegating to the JTS checkauth service: the request line and
 * headers are serialized and POSTed there, and the reply names the user and roles. Browser
 * requests without credentials get an OAuth three-legged flow. It ends with the access token and
 * secret kept in userPrefsStore and the token value placed in the lqe.authIdentifier cookie.
 * Request tokens wait in requestTokenStore between challenge and callback.
 */
public class InboundJtsDelegatedAuthHandler extends AbstractOAuthConsumer implements IInboundAuthHandler {

    /**
     * The logger for this class.
     */
    private static Log logger = LogFactory
        .getLog(InboundJtsDelegatedAuthHandler.class);

    /**
     * Checkauth response parameter telling whether the request was authenticated.
     */
    private static final String AUTH_PARM = "authenticated";
    
    /**
     * Checkauth response parameter holding the authentication challenge.
     */
    private static final String AUTH_CHALLENGE_PARM = "auth_challenge_header";

    /**
     * Checkauth response parameter holding the user principal.
     */
    private static final String USER_PRINCIPAL_PARM = "user_principal";

    /**
     * Checkauth response parameter holding the user roles.
     */
    private static final String USER_ROLES_PARM = "user_roles";

    /**
     * Checkauth response parameter holding the OAuth token.
     */
    private static final String OAUTH_TOKEN_PARM = "oauth_token";

    /**
     * Checkauth response parameter holding the OAuth token secret.
     */
    private static final String OAUTH_SECRET_PARM = "oauth_secret";

    /**
     * Query parameter holding the OAuth verifier.
     */
    private static final String OAUTH_VERIFIER = "oauth_verifier";

    /**
     * @see #getAuthorizedRequestTokenFromRequest(String)
     * @see #buildAuthorizationRedirectURL(OAuthProviderProperties, OAuthRequestToken)
     */
    private static final String AUTHORIZED_REQUEST_TOKEN_PARAM_NAME = "oauth_token"; //$NON-NLS-1$

    /**
     * @see #getAuthorizedRequestTokenFromRequest(String)
     * @see #buildAuthorizationRedirectURL(OAuthProviderProperties, OAuthRequestToken)
     */
    private static final String REQUEST_TOKEN_SECRET_PARAM_NAME = "request_token_secret"; //$NON-NLS-1$
    
    /** The OAuth consumer key */
    private final String consumerKey;
    /** The OAuth consumer secret */
    private final String consumerSecret;

    /** The key/value store for storing pre-authenticated tokens */
    private final IKeyValueStore<UserPrefsStoreId> userPrefsStore;

    /** The key/value store for storing unauthenticated tokens */
    private final IKeyValueStore<TempStoreId> requestTokenStore;

    /** The http context factory */
    private final IHttpContextFactory httpContextFactory;

    /** The helper class for jts discovery */
    private final JtsDiscoveryHelper jtsDiscoveryHelper;

    /**
     * Constructor.
     */
    public InboundJtsDelegatedAuthHandler(String consumerKey,
        String consumerSecret, IKeyValueStore<TempStoreId> requestTokenStore,
        IKeyValueStore<UserPrefsStoreId> userPrefsStore,
        IHttpContextFactory httpContextFactory,
        JtsDiscoveryHelper jtsDiscoveryHelper) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.requestTokenStore = requestTokenStore;
        this.userPrefsStore = userPrefsStore;
        this.httpContextFactory = httpContextFactory;
        this.jtsDiscoveryHelper = jtsDiscoveryHelper;
    }

    /**
     * @see IInboundAuthHandler#getPrincipal(HttpServletRequest)
     */
    @Override
    public IExtendedPrincipal getPrincipal(HttpServletRequest req)
        throws IOException, KeyValueStoreException {
        OAuthPrincipal principal = null;

        OAuthConsumerProperties consumer = new OAuthConsumerProperties(
            this.consumerKey, this.consumerSecret);

        try {
            // A token resolved from the cookie takes precedence. The Authorization header is
            // examined only when no cookie resolves to a stored token, and then the consumer key
            // goes along as the override header.
            IAccessToken accessToken = null;

            // Does this request already have an access token?
            accessToken = getAccessTokenFromCookie(req);

            // If there is an access token, continue with it
            if (accessToken != null) {
                principal = getUserPrincipal(consumer, accessToken);

            } else if (hasAuthorizationHeader(req)) {
                // See if there is an Authorization header that we can use to
                // authenticate
                principal = getPrincipalFromServletRequest(req, this.jtsDiscoveryHelper.getCheckAuthUrl(), consumer.consumerKey);
            }
        } catch (IOException e) {
            // A 401 from checkauth leaves principal null, so the method returns null instead of
            // throwing.
            if (e instanceof HttpUnauthorizedException) {
                // Intentionally hiding exceptions that are 401s as this is an
                // expected error condition
            } else {
                logger.warn(Messages
                    .getServerString("InboundJtsDelegatedAuthHandler.errorGettingUserPrincipal")); //$NON-NLS-1$
                logger.debug("", e); //$NON-NLS-1$

                // rethrow I/O exceptions other than 401s
                throw e;
            }
        } catch (URISyntaxException e) {
            // A URISyntaxException is logged and, as with a 401, the method returns null.
            logger.warn(Messages
                .getServerString("InboundJtsDelegatedAuthHandler.errorGettingUserPrincipal")); //$NON-NLS-1$
            logger.debug("", e);
            
        }

        // Stuff everything in to a JtsDelegatedAuthPrincipal
        return (principal == null) ? null : new JtsDelegatedAuthPrincipal(
            principal, this.httpContextFactory, this.jtsDiscoveryHelper);
    }

    /**
     * @see IInboundAuthHandler#respondWithChallenge(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void respondWithChallenge(HttpServletRequest request,
        HttpServletResponse response) throws IOException {

        final OAuthConsumerProperties consumer = new OAuthConsumerProperties(
            this.consumerKey, this.consumerSecret);

        try {
            // If this is an HTML resource, then perform an OAuth3LO redirect
            // flow
            if (HttpRequestUtil.isRequestForHtml(request)) {
                // Despite the method name, the HTML branch answers with status 401 and a redirect
                // page.
                this.sendUnauthorized302(consumer, request, response);

            } else {
                // This is not an HTML resource, so send standard 2LO challenge
                // response
                this.sendUnauthorized401(consumer, request, response);
            }
        } catch (URISyntaxException e) {
            // The interface signature allows only IOException, so the URISyntaxException is
            // wrapped with the original as cause.
            final IOException ioe = new IOException();

            ioe.initCause(e);

            throw ioe;
        }
    }

    @Override
    public void handleCallback(HttpServletRequest request,
        HttpServletResponse response) throws IOException {
        final OAuthConsumerProperties consumer = new OAuthConsumerProperties(
            this.consumerKey, this.consumerSecret);
        final OAuthProviderProperties provider = this.jtsDiscoveryHelper
            .getOAuthProviderProperties();

        try {
            // The steps run in this order: read the token, exchange it, then delete it. Reading
            // the callback parameters may still need the secret from requestTokenStore. If the
            // exchange throws, the request token entry stays in the store.
            OAuthRequestToken requestToken = null;
            IAccessToken accessToken = null;

            // Retrieve the authorized request token from the request
            requestToken = getAuthorizedRequestTokenFromRequest(request);

            // Use the request token to get an Access token
            accessToken = exchangeRequestTokenForAccessToken(provider,
                consumer, requestToken);

            // Remove the request token from the store, it is no longer needed
            try {
                // A failed delete is only logged at debug level; the flow still stores the access
                // token and redirects.
                this.requestTokenStore.forceDelete(requestToken.token);
            } catch (KeyValueStoreException e) {
                logger.debug("", e); //$NON-NLS-1$
            }

            // userPrefsStore maps the access token to its UTF-8 secret. getAccessTokenFromCookie
            // reads it back using the cookie value as the key.
            this.userPrefsStore.forceAdd(accessToken.getToken(), accessToken
                .getSecret().getBytes("UTF-8")); //$NON-NLS-1$

            // Redirect the user back to the original request
            response.setStatus(HttpServletResponse.SC_SEE_OTHER);

            // With status 303 the browser re-requests the location with GET.
            final String ret = request.getParameter("return"); //$NON-NLS-1$

            // A "return" value is followed only when it is same-origin with the request. Anything
            // else, including a missing parameter, sends the browser to the context root, e.g.
            // "/lqe/".
            final String location = isSameOrigin(ret,
                HttpRequestUtil.getAbsoluteRequestUri(request)) ? ret : request
                .getContextPath() + "/"; //$NON-NLS-1$

            // The lqe.authIdentifier cookie set after this holds only the access token. Its path
            // is the context path, and it is marked Secure only when the callback came over a
            // secure connection.
            response.setHeader("Location", location); //$NON-NLS-1$

            // Save the user (use its access token) by setting in a cookie.
            CookieUtil.setCookieHeader(response,
                "lqe.authIdentifier", accessToken //$NON-NLS-1$
                    .getToken(), request.getContextPath(), null, request
                    .isSecure() ? true : false);
        } catch (URISyntaxException e) {
            final IOException ioe = new IOException();

            ioe.initCause(e);

            throw ioe;
        }
    }

    /**
     * Checks the OAuth configuration by performing a simple request to the
     * JTS current user service using the OAuth consumer.
     * 
     * @throws IOException
     * @throws URISyntaxException
     * @throws ClientProtocolException
     */
    public void validateJtsConfig() throws IOException, ClientProtocolException, URISyntaxException {
        final OAuthConsumerProperties consumer = new OAuthConsumerProperties(
            this.consumerKey, this.consumerSecret);
        // build url to jts
        URI currentUserUri = URI.create(jtsDiscoveryHelper.getCurrentUserServiceUrl());
        HttpHost host = new HttpHost(currentUserUri.getHost(),
            currentUserUri.getPort(), currentUserUri.getScheme());

        HttpGet request = new HttpGet(currentUserUri);
        // With an empty token and secret, the consumer key and secret are the only credentials
        // passed to the header builder. Any failure surfaces as an exception, and the returned
        // principal is discarded.
        addAuthorizationHeader(request, host, consumer, new OAuthAccessToken("", ""));
        getPrincipalFromRequest(request, host, this.jtsDiscoveryHelper.getCheckAuthUrl());
    }

    /**
     * Authenticates the given request against the checkauth service.
     * 
     * @param request
     *            The request. If it is a form-urlencoded POST with a body,
     *            the body is sent to the checkauth service in an
     *            'X-Jazz-Body' header.
     * @param host
     *            The host used to form an absolute URI when the request URI
     *            is relative
     * @param checkAuthUri
     *            The checkauth URI
     * 
     * @return The {@link OAuthPrincipal} (not null)
     * 
     * @throws HttpBadRequestException
     *             On an HTTP 400 response from the checkauth call
     * @throws HttpUnauthorizedException
     *             On an HTTP 401 response from the checkauth call
     * @throws IOException
     *             On a communication error
     */
    private OAuthPrincipal getPrincipalFromRequest(final HttpRequest request,
        final HttpHost host, final String checkAuthUri) throws IOException,
        ClientProtocolException {
        return this.getPrincipalFromRequest(request, host, checkAuthUri, null);
    }

    private OAuthPrincipal getPrincipalFromRequest(final HttpRequest request,
        final HttpHost host, final String checkAuthUri,
        final String consumerKey) throws HttpBadRequestException,
        HttpUnauthorizedException, IOException {

        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        if (checkAuthUri == null) {
            throw new IllegalArgumentException("checkAuthUri must not be null"); //$NON-NLS-1$
        }

        validateRequest(request);

        String uri = null;

        // For a RequestWrapper the original request line is read, so the URI is the one the caller
        // built rather than the wrapper's possibly rewritten one.
        if (request instanceof RequestWrapper) {
            uri = ((RequestWrapper) request).getOriginal().getRequestLine()
                .getUri();
        } else {
            uri = request.getRequestLine().getUri();
        }

        URI absUri = null;

        // Get the absolute URI from the request. Note that this could
        // either be a relative or absolute URI
        try {
            absUri = new URI(uri);

            // If this is not an absolute URI then use the host to form it
            if (!absUri.isAbsolute()) {

                // A relative URI needs the host. Without it this overload throws
                // IllegalArgumentException, whereas getAuthorizationHeader throws
                // URISyntaxException for the same case.
                if (host == null) {
                    throw new IllegalArgumentException(
                        "CRJZS0253E The request URI is not valid because the host is missing."); //$NON-NLS-1$
                }

                absUri = HostUtil.hostToUri(host, uri);
            }
        } catch (final URISyntaxException e1) {
            throw new IOException(String.format(
                "An error occurred while parsing the request URI: \"%s\": \"%s\"", request.getRequestLine().getUri(), e1.getMessage())); //$NON-NLS-1$
        }

        final StringBuilder requestBuf = new StringBuilder(255);

        // Add the URI to the buffer
        // Note the breakdown is as follows: [METHOD] [URI]
        // [PROTOCOL_VERSION]
        requestBuf.append(String.format("%s %s %s\n", request.getRequestLine()//$NON-NLS-1$ //$NON-NLS-2$
            .getMethod(), absUri, request.getRequestLine()
            .getProtocolVersion().toString()));

        // Add all request headers to the buffer
        for (final Header header : request.getAllHeaders()) {
            // Each Header object gives one line, so repeated headers appear as repeated lines.
            requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue())); //$NON-NLS-1$
        }

        // is this a POST
        addXJazzBodyHeader(request, requestBuf);

        return this.getPrincipalFromRequest(requestBuf, checkAuthUri,
            consumerKey);
    }

    /**
     * Makes a call to the checkauth service to authenticate the request data.
     * 
     * @param requestBuf
     *            The request buffer to send to the checkauth service. This is
     *            used as the payload of a POST call. The format of the request
     *            is as follows: [METHOD] [REQUEST_URI] [PROTOCOL_VERSION]
     *            [HEADER_NAME_1]: [HEADER_VALUE_1] [HEADER_NAME_2]:
     *            [HEADER_VALUE_2] ... [HEADER_NAME_N]: [HEADER_VALUE_N] ...
     * @param checkAuthUri
     *            The checkauth URI
     * @param consumerKey
     *            The consumer app key. If not null, then this key is sent using
     *            the 'X-com-ibm-team-repository-auth-application-id-override'
     *            header. This is used in scenarios where the consumer key is
     *            different than what is being overridden in the request URI.
     * 
     * @return The OAuth principal response
     * 
     * @throws HttpBadRequestException
     *             On an HTTP 400 response from the checkauth call
     * @throws HttpUnauthorizedException
     *             On an HTTP 401 response from the checkauth call
     * @throws IOException
     *             On a communication error
     */
    private OAuthPrincipal getPrincipalFromRequest(
        final StringBuilder requestBuf, final String checkAuthUri,
        final String consumerKey) throws HttpBadRequestException,
        HttpUnauthorizedException, IOException {
        HttpResponse checkAuthResponse = null;

        try {
            // The captured request travels as a UTF-8 text/plain POST body to checkauth.
            final HttpPost postRequest = new HttpPost(checkAuthUri);

            final String contentType = String.format("%s;charset=%s",//$NON-NLS-1$
                "text/plain", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

            StringEntity requestEntity = null;

            // Setup the request entity with the buffer
            try {
                requestEntity = new StringEntity(requestBuf.toString(),
                    "UTF-8"); //$NON-NLS-1$
            } catch (final UnsupportedEncodingException e) {
                throw new IOException(String.format(
                    "Unexpected error creating StringEntity: %s", e.getMessage())); //$NON-NLS-1$
            }

            requestEntity.setContentType(contentType);

            postRequest.setEntity(requestEntity);

            // Ensure that the content type of the request matches the request
            // body
            postRequest.setHeader("Content-Type", contentType); //$NON-NLS-1$

            // If we have a consumerKey, then add the auth application id
            // override header to the request
            if (consumerKey != null) {
                // Without a key no override header is sent. getPrincipal passes the consumer key
                // for Authorization-header requests. Cookie-based and validation calls go through
                // the three-argument overload, which passes null.
                postRequest.setHeader(
                    "X-com-ibm-team-repository-auth-application-id-override", //$NON-NLS-1$
                    consumerKey);
            }

            // Send the request using the admin http client
            checkAuthResponse = HttpClientManager.getAdminHttpClient().execute(
                postRequest);

            final int responseStatusCode = checkAuthResponse.getStatusLine()
                .getStatusCode();

            // A non-200 status is passed to HttpErrorHandler.responseToException. If that returns,
            // the body is still parsed below.
            if (responseStatusCode != HttpServletResponse.SC_OK) {
                HttpErrorHandler.responseToException(checkAuthResponse, null);
            }

            final HttpEntity entity = checkAuthResponse.getEntity();

            if (entity == null) {
                throw new HttpResponseException(responseStatusCode, String
                    .format(
                        "Unexpected empty response from service \"%s\"", checkAuthUri)); //$NON-NLS-1$
            }

            // Trimming drops a trailing newline that would otherwise end up inside the last
            // parameter value.
            final String authInfo = EntityUtils.toString(entity,
                Consts.UTF_8).trim();

            // The checkauth body is form-encoded, e.g.
            // "authenticated=true&user_principal=u1&user_roles=r1%2Cr2". Each value is decoded
            // with UriUtil.decode when read, and only the first value of a repeated parameter is
            // used.
            final Map<String, String[]> parms = UriUtil
                .parseQueryParameters(authInfo);

            String[] authParm = parms.get(AUTH_PARM);

            if (authParm == null || authParm.length == 0) {
                throw new HttpResponseException(
                    responseStatusCode,
                    String
                        .format(
                            "Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_PARM, checkAuthUri)); //$NON-NLS-1$
            }

            // Boolean.valueOf yields true only for "true" in any letter case. Any other value,
            // such as "1" or "yes", counts as not authenticated.
            final Boolean authenticated = Boolean.valueOf(UriUtil
                .decode(authParm[0]));

            // If the user was not authenticated then return an unauthorized
            // exception
            if (!authenticated) {
                // When not authenticated, the challenge goes into a synthetic 401 response
                // carrying WWW-Authenticate. HttpErrorHandler then sees it like a real 401 from
                // the service.
                final String[] challenge = parms.get(AUTH_CHALLENGE_PARM);

                if (challenge == null || challenge.length == 0) {
                    throw new HttpResponseException(
                        responseStatusCode,
                        String
                            .format(
                                "Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_CHALLENGE_PARM, checkAuthUri)); //$NON-NLS-1$
                }

                // Send a 401 response on the basic response object
                final BasicHttpResponse basicResponse = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, 401,
                        "Unauthorized")); //$NON-NLS-1$

                final String authHeader = UriUtil.decode(challenge[0]);

                basicResponse.setHeader("WWW-Authenticate", authHeader); //$NON-NLS-1$

                HttpErrorHandler.responseToException(basicResponse, null);

                // This exception is reached only if responseToException returns without throwing
                // for the synthetic 401.
                throw new HttpResponseException(
                    responseStatusCode,
                    String
                        .format("Authentication failed with the following challenge: %s", authHeader)); //$NON-NLS-1$
            }

            // When authenticated, user_principal and user_roles are required. oauth_token and
            // oauth_secret are optional.
            final String[] userParm = parms.get(USER_PRINCIPAL_PARM);

            if (userParm == null || userParm.length == 0) {
                throw new HttpResponseException(
                    responseStatusCode,
                    String
                        .format(
                            "Unexpected missing \"%s\" parm response from service \"%s\"", USER_PRINCIPAL_PARM, checkAuthUri)); //$NON-NLS-1$
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("User Principal: %s",//$NON-NLS-1$
                    UriUtil.decode(userParm[0])));
            }

            final String[] rolesParm = parms.get(USER_ROLES_PARM);

            if (rolesParm == null || rolesParm.length == 0) {
                throw new HttpResponseException(responseStatusCode, String
                    .format(
                        "Unexpected missing \"%s\" parm response from service \"%s\"", USER_ROLES_PARM, checkAuthUri)); //$NON-NLS-1$
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("User roles: %s",//$NON-NLS-1$
                    UriUtil.decode(rolesParm[0])));
            }

            String[] oauthToken = parms.get(OAUTH_TOKEN_PARM);

            // Note that this value can be missing (i.e. 2LO)
            if (oauthToken == null || oauthToken.length == 0) {
                // An empty string rather than null, because OAuthPrincipal rejects a null token or
                // secret.
                oauthToken = new String[] { "" };
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("OAuth Token: %s",//$NON-NLS-1$
                    UriUtil.decode(oauthToken[0])));
            }

            String[] oauthSecret = parms.get(OAUTH_SECRET_PARM);

            // Note that this value can be missing (i.e. 2LO)
            if (oauthSecret == null || oauthSecret.length == 0) {
                oauthSecret = new String[] { "" };

            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("OAuth Secret present: %s",//$NON-NLS-1$
                    Boolean.valueOf(oauthSecret[0].length() > 0)));
            }

            return new OAuthPrincipal(UriUtil.decode(oauthToken[0]),
                UriUtil.decode(oauthSecret[0]),
                UriUtil.decode(userParm[0]),
                UriUtil.decode(rolesParm[0]));
        } finally {
            // Releasing the response in finally frees it also when parsing or any check above
            // throws.
            if (checkAuthResponse != null) {
                HttpResponseUtil.finalize(checkAuthResponse);
            }
        }
    }

    /**
     * Makes a call to the checkauth service to authenticate the request data.
     * 
     * @param request
     *            The request to send to the checkauth service
     * @param checkAuthUri
     *            The checkauth URI
     * @param consumerKey
     *            The consumer app key. If not null, then this key is sent using
     *            the 'X-com-ibm-team-repository-auth-application-id-override'
     *            header. This is used in scenarios where the consumer key is
     *            different than what is being overridden in the request URI.
     * 
     * @return The OAuth principal response
     * 
     * @throws HttpBadRequestException
     *             On an HTTP 400 response from the checkauth call
     * @throws HttpUnauthorizedException
     *             On an HTTP 401 response from the checkauth call
     * @throws IOException
     *             On a communication error
     */
    private OAuthPrincipal getPrincipalFromServletRequest(
        final HttpServletRequest request, final String checkAuthUri,
        String consumerKey) throws IOException, ClientProtocolException {

        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        if (checkAuthUri == null) {
            throw new IllegalArgumentException("checkAuthUri must not be null"); //$NON-NLS-1$
        }

        final StringBuffer absUri = request.getRequestURL();
        if (request.getQueryString() != null) {
            absUri.append('?').append(request.getQueryString());
        }

        final StringBuilder requestBuf = new StringBuilder();

        // Add the URI to the buffer
        // Note the breakdown is as follows: [METHOD] [URI]
        // [PROTOCOL_VERSION]
        requestBuf.append(String.format("%s %s %s\n", request.getMethod(), //$NON-NLS-1$
            absUri, request.getProtocol()));

        // Each value of a multi-valued header becomes its own "Name: value" line, matching the
        // HttpRequest overload.
        final Enumeration<String> headers = request.getHeaderNames();

        while (headers.hasMoreElements()) {
            final String name = headers.nextElement();

            final Enumeration<String> values = request.getHeaders(name);

            while (values.hasMoreElements()) {
                requestBuf.append(String.format("%s: %s\n", name, //$NON-NLS-1$
                    values.nextElement()));
            }
        }

        addXJazzBodyHeader(request, requestBuf);

        return this.getPrincipalFromRequest(requestBuf, checkAuthUri,
            consumerKey);
    }

    /**
     * Using a consumer and an Access token, returns a user principal.
     */
    private OAuthPrincipal getUserPrincipal(OAuthConsumerProperties consumer,
        IAccessToken accessToken) throws IOException, URISyntaxException {
        // The signed GET is never sent to the current user service. Only its request line and
        // headers, including the Authorization header, are forwarded to checkauth, which decides
        // whether that signed request is authenticated.
        String checkAuthProperty = this.jtsDiscoveryHelper.getCheckAuthUrl();

        URI currentUserUri = URI.create(this.jtsDiscoveryHelper.getCurrentUserServiceUrl());
        HttpHost host = new HttpHost(currentUserUri.getHost(),
                                currentUserUri.getPort(), currentUserUri.getScheme());

        // get request
        HttpGet request = new HttpGet(currentUserUri);
        // add the access token
        this.addAuthorizationHeader(request, host, consumer, accessToken);

        return this.getPrincipalFromRequest(request, host, checkAuthProperty);
    }

    /**
     * Sends HTTP status code 401 along with a page that redirects the user to
     * JTS for authentication. This allows for a redirect based workflow when
     * the request is for HTML content.
     */
    private void sendUnauthorized302(OAuthConsumerProperties consumer,
        HttpServletRequest req, HttpServletResponse resp) throws IOException,
        URISyntaxException {
        // The request token secret is stored before the page is rendered. The callback can then
        // recover it by token when the query carries no secret but does carry a verifier.
        final OAuthProviderProperties provider = this.jtsDiscoveryHelper
            .getOAuthProviderProperties();

        // Get the base callback path (within this app)
        final String callback = getCallback(req);

        // Get a new request token from the provider
        final OAuthRequestToken newToken = getNewRequestTokenFromProvider(
            provider, consumer, callback);

        // Pre-auth store the new token
        this.requestTokenStore.forceAdd(newToken.token, newToken.secret
            .getBytes("UTF-8")); //$NON-NLS-1$

        // Stick the user auth redirect url in the request to be used
        // by auth-redirect.jsp
        req
            .setAttribute("com.ibm.team.jis.lqe.userAuthUrl", //$NON-NLS-1$
                provider.userAuthorizationURL);
        req.setAttribute(
            "com.ibm.team.jis.lqe.accessToken", //$NON-NLS-1$
            newToken.token);
        req.setAttribute(
            "com.ibm.team.jis.lqe.tokenSecret", //$NON-NLS-1$
            newToken.secret);

        // The auth redirect JSP handles all of the logic for authentication
        final RequestDispatcher rd = req.getServletContext()
            .getRequestDispatcher(
                "/WEB-INF/web/auth-redirect.jsp"); //$NON-NLS-1$

        // The content type, the expired cookie and the status are all set before include, because
        // an included resource cannot change the status or headers.
        try {
            // Send the redirect page as HTML
            resp.setHeader("Content-Type", "text/html; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

            // clear out any existing cookies
            CookieUtil.setCookieHeader(resp,
                "lqe.authIdentifier", "", req //$NON-NLS-1$ //$NON-NLS-2$
                    .getContextPath(), new Date(0L), req
                    .isSecure() ? true : false);

            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

            rd.include(req, resp);
        } catch (final ServletException e) {
            final IOException ioe = new IOException();

            ioe.initCause(e);

            throw ioe;
        }
    }

    /**
     * Build the redirect URL to use to obtain user authorization from the
     * service provider.
     * 
     * @param provider
     *            The OAuth provider. Note that this cannot be null and must be
     *            valid.
     * @param token
     *            The request token (must not be null and must contain a valid
     *            token and secret)
     * 
     * @return The service provider URL to redirect the client to in order to
     *         grant authorization for the request token.
     * 
     * @throws IOException
     *             On an error building the URL
     */
    private String buildAuthorizationRedirectURL(
        final OAuthProviderProperties provider, final OAuthRequestToken token)
        throws IOException {

        // All three provider URLs must be non-empty, even though only userAuthorizationURL is used
        // here. A null token secret is rejected.
        validateProvider(provider);
        validateRequestToken(token);

        final List<OAuth.Parameter> parameters = OAuth.newList(
            REQUEST_TOKEN_SECRET_PARAM_NAME, token.secret,
            AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, token.token);

        return OAuth.addParameters(provider.userAuthorizationURL, parameters);
    }

    /**
     * Sends HTTP status code 401 with an OAuth challenge and the user
     * authorization URL in the 'X-jazz-web-oauth-url' header.
     */
    private void sendUnauthorized401(OAuthConsumerProperties consumer,
        HttpServletRequest req, HttpServletResponse resp) throws IOException,
        URISyntaxException {
        final OAuthProviderProperties provider = this.jtsDiscoveryHelper
            .getOAuthProviderProperties();

        // Get the base callback path (within this app)
        final String callback = getCallback(req);

        // Get a new request token from the provider
        final OAuthRequestToken newToken = getNewRequestTokenFromProvider(
            provider, consumer, callback);

        // Pre-auth store the new token
        this.requestTokenStore.forceAdd(newToken.token,
                    newToken.secret.getBytes("UTF-8"));

        // The authorization URL carries both the request token and its secret as query parameters.
        // getAuthorizedRequestTokenFromRequest reads them back on the callback.
        final String authorizationURL = buildAuthorizationRedirectURL(provider,
            newToken);

        // X-jazz-web-oauth-url gives a non-browser client the page to open for authorization. The
        // realm in WWW-Authenticate is the application root URL.
        resp.setHeader("X-jazz-web-oauth-url", authorizationURL);

        resp.setHeader("WWW-Authenticate", MessageFormat.format( //$NON-NLS-1$
            "OAuth realm=\"{0}\"", HttpRequestUtil.getAppRootUrl(req))); //$NON-NLS-1$

        // The error body is written as JSON only when the Accept header asks for it.
        HttpErrorWriter.unauthorizedUser(
            req,
            resp,
            MessageFormat.format(Messages.getServerString("InboundJtsDelegatedAuthHandler.error401"), "Lifecycle Query Engine"), //$NON-NLS-1$
            HttpRequestUtil.isAcceptTypeJson(req));
    }

    /**
     * Adds an authorization header to a request give the request, access token,
     * and consumer.
     * 
     * @param request
     *            the {@link HttpRequest} on which the authorization request
     *            header
     * @param host
     *            the {@link HttpHost} of the request
     * @param consumer
     *            the {@link OAuthConsumerProperties}
     * @param token
     *            the {@link IAccessToken} (must not be null)
     * @throws IOException on problems writing the authorization header.
     * @throws URISyntaxException on problems getting a URI from the request.
     */
    private void addAuthorizationHeader(final HttpRequest request,
        final HttpHost host, final OAuthConsumerProperties consumer,
        final IAccessToken token) throws IOException, URISyntaxException {
        // Through this overload the secret is never added as a parameter.
        this.addAuthorizationHeader(request, host, consumer, token, false);
    }

    /**
     * Like {@link #addAuthorizationHeader(HttpRequest, HttpHost, OAuthConsumerProperties, IAccessToken)}, but can
     * optionally send the access token secret as a parameter.
     * @param addSecretParam true if the secret should be sent as a request parameter.
     */
    private void addAuthorizationHeader(final HttpRequest request,
        final HttpHost host, final OAuthConsumerProperties consumer,
        final IAccessToken token, boolean addSecretParam) throws IOException, URISyntaxException {
        final String authorizationHeader = getAuthorizationHeader(request, host, consumer, token, addSecretParam);

        request.addHeader("Authorization", authorizationHeader); //$NON-NLS-1$
    }

    /**
     * Creates an Authorization header for the provided headers, consumer and token.
     * @param request the request from which to generate the header
     * @param host the host of the request
     * @param consumer the consumer
     * @param token the access token (must not be null)
     * @return the authorization header
     * @throws IOException
     * @throws URISyntaxException
     */
    private String getAuthorizationHeader(final HttpRequest request,
        final HttpHost host, final OAuthConsumerProperties consumer,
        final IAccessToken token, final boolean addSecretParam) throws IOException, URISyntaxException {
        String uri;

        if (request instanceof RequestWrapper) {
            uri = ((RequestWrapper) request).getOriginal().getRequestLine()
                    .getUri();
        } else {
            uri = request.getRequestLine().getUri();
        }

        URI absUri;

        // Get the absolute URI from the request. Note that this could
        // either be a relative or absolute URI
        absUri = new URI(uri);

        // If this is not an absolute URI then use the host to form it
        if (!absUri.isAbsolute()) {

            // A relative URI without a host raises URISyntaxException here, which callers see as
            // that checked exception.
            if (host == null) {
                throw new URISyntaxException(
                    uri,
                    "CRJZS0253E The request URI is not valid because the host is missing."); //$NON-NLS-1$

            }

            absUri = HostUtil.hostToUri(host, uri);
        }

        final String method = request.getRequestLine().getMethod();

        return getAuthorizationHeaderInternal(
            request, absUri.toString(), method, consumer, null,
                token.getToken(), token.getSecret(),
                addSecretParam, null, null);
    }

    /**
     * Returns the callback used in the OAuth workflow. The callback is resolved
     * against the request URL of 'req' and carries the original request URI in
     * the 'return' parameter.
     * 
     * @throws UnsupportedEncodingException
     */
    private String getCallback(HttpServletRequest req)
        throws UnsupportedEncodingException {
        return URI.create(req.getRequestURL().toString()).resolve(
            MessageFormat.format(
                "{0}{1}?return={2}", //$NON-NLS-1$
                req.getContextPath(), "/inbound-auth-callback", //$NON-NLS-1$
                URLEncoder.encode(HttpRequestUtil.getAbsoluteRequestUri(req),
                    Consts.UTF_8.toString()))).toString();
    }

    /**
     * Get the pre-authenticated Access token (if there is one) from the
     * request.
     */
    private IAccessToken getAccessTokenFromCookie(HttpServletRequest req)
        throws IOException {
        // Look for a cookie that has a stored identifier
        if (req.getCookies() != null) {
            // Every lqe.authIdentifier cookie is tried in order. The first whose value is a key in
            // userPrefsStore wins and unknown values are skipped, so null means no usable cookie.
            for (Cookie cookie : req.getCookies()) {
                if ("lqe.authIdentifier".equals(cookie //$NON-NLS-1$
                    .getName())) {
                    final String value = cookie.getValue();

                    KeyValuePair kvp = null;

                    // Try and get the access token/secret pair from the
                    // user prefs store (if it fails then return null)
                    try {
                        kvp = this.userPrefsStore.get(value);
                    } catch (final KeyNotFoundException ignore) {
                    }

                    if (kvp != null) {
                        try {
                            // The stored secret bytes are decoded as UTF-8, the charset
                            // handleCallback writes them in.
                            return new OAuthAccessToken(value, IOUtils
                                .toString(kvp.value, "UTF-8")); //$NON-NLS-1$
                        } catch (IOException e) {
                            throw new IOException(
                                "An internal error occured while deserializing metadata.", //$NON-NLS-1$
                                e);
                        }
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Retrieves the authenticated request token from the request payload. Note
     * that both the request token and secret are returned not just the request
     * token.
     * 
     * @param request
     *            The request to retrieve the authorized request token from
     * 
     * @return The authorized request token or null if it isn't found on the
     *         request
     * 
     * @throws URISyntaxException
     *             On an error parsing the request
     * @throws IOException
     *             On a communications error
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(
        final HttpServletRequest request) throws URISyntaxException, IOException {
        validateRequest(request);

        final URI uri = new URI(HttpRequestUtil.getAbsoluteRequestUri(request));

        return getAuthorizedRequestTokenFromRequest(uri);
    }

    /**
     * Retrieves the authenticated request token from the request payload. Note
     * that both the request token and secret are returned not just the request
     * token.
     * 
     * @param uri
     *            The URI to retrieve the authorized request token from
     * 
     * @return The authorized request token or null if it isn't found in the URI
     *         query parms
     * 
     * @throws IOException
     *             On a communications error
     * @throws IllegalArgumentException
     *             If 'uri' is null
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(
        final URI uri) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }

        // getRawQuery keeps percent-escapes, so OAuth.decodeForm decodes each value exactly once.
        // A URI without a query yields null.
        return getAuthorizedRequestTokenFromRequest(uri.getRawQuery());
    }

    /**
     * Retrieves the authenticated request token from the request payload. Note
     * that both the request token and secret are returned not just the request
     * token.
     * 
     * @param queryParms
     *            The query parms to retrieve the authorized request token from.
     *            Should be in the format key1=value1&key2=value2...
     * 
     * @return The authorized request token or null if it isn't found in the
     *         query parms. Note that if a verifier is present but the secret
     *         cannot be found in the token store then the token is created
     *         with a null secret.
     * 
     * @throws IOException
     *             On a communications error
     */
    private OAuthRequestToken getAuthorizedRequestTokenFromRequest(
        final String queryParms) throws IOException {
        // With no query there is no token, so null is returned rather than an empty token.
        if (queryParms == null) {
            return null;
        }

        // Token and secret start as "", so absent parameters are detected by length. The verifier
        // stays null when absent, which is what the store lookup tests. With repeated parameters
        // the last occurrence wins.
        String token = "";										//$NON-NLS-1$
        String secret = "";										//$NON-NLS-1$
        String verifier = null;

        final List<OAuth.Parameter> parameters = OAuth.decodeForm(queryParms);

        for (OAuth.Parameter parameter : parameters) {
            if (parameter.getKey().equals(
                AUTHORIZED_REQUEST_TOKEN_PARAM_NAME)) {
                token = parameter.getValue();
            } else if (parameter.getKey().equals(
                REQUEST_TOKEN_SECRET_PARAM_NAME)) {
                secret = parameter.getValue();

                // Part of the secret may have a + transposed for the space,
                // this needs to take place or the secret won't be valid
                if (secret != null && secret.indexOf(" ") != -1) { //$NON-NLS-1$
                    // OAuth.decodeForm turns a literal '+' in the query into a space, so every
                    // space is mapped back to '+'. A secret sent as "ab+cd" arrives as "ab cd" and
                    // is restored to "ab+cd".
                    secret = secret.replace(" ", "+");//$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if (parameter.getKey().equals(OAUTH_VERIFIER)) {
                verifier = parameter.getValue();
            }
        }

        // A missing or empty token yields null. The store lookup runs only when a verifier is
        // present and no secret came in the query. In that case the secret ends up null if the
        // store is absent or has no entry, and the token is built with a null secret.
        if (token != null && token.length() > 0) {
            // check the token store for the secret if we have the verifier
            if (verifier != null && secret.isEmpty()) {
                if (this.requestTokenStore != null) {
                    KeyValuePair secretKvp = null;

                    // Try and get the data from the store (if it fails then
                    // the secret is null)
                    try {
                        // requestTokenStore keys are request token strings. Its values are the
                        // UTF-8 secret bytes written by sendUnauthorized302 and
                        // sendUnauthorized401.
                        secretKvp = this.requestTokenStore.get(token);
                    } catch (final KeyNotFoundException ignore) {
                        secret = null;
                    }

                    if (secretKvp != null) {
                        secret = IOUtils.toString(secretKvp.value, "UTF-8"); //$NON-NLS-1$
                    } else {
                        secret = null;
                    }
                } else {
                    secret = null;
                }
            }

            return new OAuthRequestToken(token, secret, verifier);
        } else {
            return null;
        }
    }

    /**
     * Returns true if the request contains an 'Authorization' header that starts 
     * with oauth (non-case sensitive).
     */
    private boolean hasAuthorizationHeader(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }

        Enumeration<String> headers = request.getHeaders("Authorization");   //$NON-NLS-1$
        
        while(headers.hasMoreElements()) {
            String header = headers.nextElement();
            
            // Only the OAuth scheme counts, compared case-insensitively after trimming. "  OAuth
            // oauth_token=..." matches and "Basic ..." does not. The first matching value ends the
            // scan.
            if (header.trim().toLowerCase().startsWith("oauth")) {   //$NON-NLS-1$
                logger.debug(MessageFormat.format("Request \"{0}\" has an oauth authorization header: \"{1}\"", //$NON-NLS-1$
                            request.getRequestURI(),
                            header));

                return true;
            }
        }
        
        logger.debug(MessageFormat.format("Request \"{0}\" contains no authorization headers", //$NON-NLS-1$
                    request.getRequestURI()));
        
        return false;
    }

    /**
     * Appends the X-Jazz-Body header to the {@link StringBuilder}, given the HttpRequest.
     * @param request the request from which to get the body.
     * @param requestBuf the buffer to which to append the header.
     * @throws IOException on errors reading stream.
     * @throws UnsupportedEncodingException.
     */
    private void addXJazzBodyHeader(HttpRequest request, StringBuilder requestBuf) throws IOException,
    UnsupportedEncodingException {
        // Only POSTs whose Content-Type starts with application/x-www-form-urlencoded, in any
        // case, carry their body to checkauth. Other requests get no body line.
        if (request.getRequestLine().getMethod().equalsIgnoreCase("POST")) {   //$NON-NLS-1$
            Header contentTypeHeader = request.getFirstHeader("Content-Type"); //$NON-NLS-1$
            
            if (contentTypeHeader != null && contentTypeHeader.getValue().toLowerCase()
                .startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-1$
                
                if (request instanceof HttpEntityEnclosingRequest) {
                    HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
                    
                    HttpEntity entity = entityRequest.getEntity();
                    
                    if (entity != null) {
                        // A non-repeatable entity is swapped for a BufferedHttpEntity and set back
                        // on the request. Reading it here then still leaves the body available
                        // when the request is sent.
                        if (!entity.isRepeatable()) {
            
                            entity = new BufferedHttpEntity(entity);
            
                            entityRequest.setEntity(entity);
                        }
            
                        // Read the body out so that it can be used in the 'X-Jazz-Body'
                        // header
                        String query = EntityUtils.toString(entity).trim();
            
                        // A body that is empty after trimming adds no X-Jazz-Body line.
                        if(query.length() > 0) {
                            BasicHeader header = new BasicHeader("X-Jazz-Body", query); //$NON-NLS-1$
                            
                            requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue())); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Appends the X-Jazz-Body header to the {@link StringBuilder}, given the HttpServletRequest.
     * @param request the request from which to get the body.
     * @param requestBuf the buffer to which to append the header.
     * @throws IOException on errors reading stream.
     */
    private void addXJazzBodyHeader(HttpServletRequest request, StringBuilder requestBuf) throws IOException {

      // If this is a POST, we need to add the 'X-Jazz-Body' header as the
      // request body must be embedded in the request for CM to properly
      // parse. Note that this will be set to the empty string if the body
      // is absent in the request.
      if (request.getMethod().equalsIgnoreCase("POST") &&   //$NON-NLS-1$
          request.getContentType() != null &&
          request.getContentType().toLowerCase()
            .startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-1$

          // Read the body out of the request to a string
            BufferedReader reader = request.getReader();
          
          // Unlike the HttpRequest overload, this one always appends the line for a form POST,
          // even for an empty body. It does not trim the body, and copies it in 4096-char chunks.
          requestBuf.append("X-Jazz-Body"); //$NON-NLS-1$
          requestBuf.append(": "); //$NON-NLS-1$
          char[] buffer = new char[4096];
          int len;
          while (-1 != (len = reader.read(buffer))) {
              requestBuf.append(buffer, 0, len);
          }
          requestBuf.append("\n"); //$NON-NLS-1$ 
      }
  }

    private static boolean isSameOrigin(final String target, final String base) {
        if (target == null || base == null) {
            return false;
        }

        try {
            final URI targetUri = new URI(target);
            final URI baseUri = new URI(base);

            return targetUri.isAbsolute()
                && targetUri.getRawUserInfo() == null
                && targetUri.getHost() != null
                && targetUri.getScheme().equalsIgnoreCase(baseUri.getScheme())
                && targetUri.getHost().equalsIgnoreCase(baseUri.getHost())
                && targetUri.getPort() == baseUri.getPort();
        } catch (final URISyntaxException e) {
            return false;
        }
    }

    private static void validateRequest(final HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(
                "HttpServletRequest must not be null"); //$NON-NLS-1$
        }
    }

    private static void validateRequest(final HttpRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(
                "HttpRequest must not be null"); //$NON-NLS-1$
        }
    }

    private static void validateRequestToken(final OAuthRequestToken token) {
        if (token == null) {
            throw new IllegalArgumentException(
                "OAuthRequestToken must not be null"); //$NON-NLS-1$
        }

        if (token.token == null) {
            throw new IllegalArgumentException(
                "OAuthRequestToken.token must not be null"); //$NON-NLS-1$
        }

        if (token.secret == null) {
            throw new IllegalArgumentException(
                "OAuthRequestToken.secret must not be null"); //$NON-NLS-1$
        }
    }

    private static void validateProvider(final OAuthProviderProperties provider) {
        if (provider == null) {
            throw new IllegalArgumentException(
                "OAuthProviderProperties must not be null"); //$NON-NLS-1$
        }

        // Validate URLs
        if (provider.requestTokenURL == null
            || provider.requestTokenURL.equals("")) { //$NON-NLS-1$
            throw new IllegalArgumentException(
                "OAuthProviderProperties.requestTokenURL must not be null or empty"); //$NON-NLS-1$
        }

        if (provider.accessTokenURL == null
            || provider.accessTokenURL.equals("")) { //$NON-NLS-1$
            throw new IllegalArgumentException(
                "OAuthProviderProperties.accessTokenURL must not be null or empty"); //$NON-NLS-1$
        }

        if (provider.userAuthorizationURL == null
            || provider.userAuthorizationURL.equals("")) { //$NON-NLS-1$
            throw new IllegalArgumentException(
                "OAuthProviderProperties.userAuthorizationURL must not be null or empty"); //$NON-NLS-1$
        }
    }

    /**
     * Holds what checkauth reported. Token and secret are empty strings for a 2LO request, and
     * roles come from a comma-separated list.
     */
    public static class OAuthPrincipal {
        private final String _userToken;
        private final String _tokenSecret;
        private final String _principal;
        private final String[] _roles;

        public String getAccessToken() {
            return this._userToken;
        }
        
        public String getTokenSecret() {
            return this._tokenSecret;
        }

        public String getName() {
            return this._principal;
        }

        public String[] getRoles() {
            return this._roles;
        }

        OAuthPrincipal(String token, String secret, String principal,
            String roleStr) {
            // A null token, secret or principal is rejected; the role string may be null.
            if (token == null) {
                throw new IllegalArgumentException(
                    "token must not be null"); //$NON-NLS-1$
            }

            if (secret == null) {
                throw new IllegalArgumentException(
                    "secret must not be null"); //$NON-NLS-1$
            }

            if (principal == null) {
                throw new IllegalArgumentException(
                    "principal must not be null"); //$NON-NLS-1$
            }

            _userToken = token;
            _tokenSecret = secret;
            _principal = principal;

            // Roles are split on commas with StringTokenizer, so empty entries vanish and
            // duplicates collapse: "a,,b,a" gives a and b in HashSet order. Spaces are kept, so
            // "a, b" gives "a" and " b". A null roleStr gives an empty array.
            final Set<String> roles = new HashSet<String>(5);

            if (roleStr != null) {
                final StringTokenizer tokenizer = new StringTokenizer(roleStr,
                    ","); //$NON-NLS-1$
                while (tokenizer.hasMoreElements()) {
                    roles.add(tokenizer.nextToken());
                }
            }

            _roles = roles.toArray(new String[roles.size()]);
        }
    }
}
