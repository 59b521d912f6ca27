/*
 * Authenticates each HTTP request against a delegated OAuth provider before the rest of the chain
 * runs, then passes on a wrapper that carries the resolved principal. The request is first wrapped
 * so its body can be replayed. The disable attribute and anonymous feed access skip
 * authentication, and configuration mode answers 503. Credentials are tried in this order:
 * access-token cookies, an OAuth Authorization header, then an authorized request token, which is
 * exchanged for an access token and stored as cookies. If none of these is present, or the token
 * is invalid, a new request token is issued and kept in shared storage, and the client is sent to
 * the provider's authorization URL: by 302 for HTML, or by 401 otherwise.
 */
package com.ibm.team.jis.lqe.jazz.delegatedauth;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.ResettableHttpRequest;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.oauth.OAuthHelper;
import com.ibm.team.jis.lqe.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jis.lqe.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.oauth.OAuthRequestToken;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;

public class DelegatedAuthFilter implements Filter {
    private static Log logger = LogFactory.getLog(DelegatedAuthFilter.class);

    private FilterConfig filterConfig;

    /**
     * Maps request-token strings to their secrets between issuing a token and the callback that
     * presents it. Entries are added when a token is issued and removed once the token has been
     * exchanged. The storage is shared across all requests.
     */
    private ILQEDatabaseConfiguration requestTokenStorage;

    /**
     * Constructor
     */
    public DelegatedAuthFilter() {
    }

    /**
     * @see Filter#destroy()
     */
    @Override
    public void destroy() {
    }

    /**
     * @see Filter#init(FilterConfig)
     */
    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        this.filterConfig = fConfig;
        // init must run before doFilter, because every request uses both the filter config and
        // this storage.
        requestTokenStorage = SCUtil.lookupConfigByName(fConfig.getServletContext(), "lqe.oauth.requestTokens");
    }

    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // A request or response that is not HTTP passes through this method without the chain
        // being called.
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {

            final HttpServletResponse resp = (HttpServletResponse) response;

            /*
             * Holds the raw form body so it can be replayed to the rest of the
             * chain after it has been read here
             */
            byte[] formContentBuffer = null;

            // Get the request into a state where its most re-usable
            final ResettableHttpRequest req = new ResettableHttpRequest((HttpServletRequest) request);

            // ConfigModeOnlyFilter sets this attribute in configuration mode, so the paths it
            // guards are reached without authentication.
            if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableDelegatedAuth"))) {
                chain.doFilter(req, resp);
                return;
            }

            ServletContext sc = filterConfig.getServletContext();
            // In configuration mode there is no provider registration yet, so any request that
            // reaches this point gets 503 and no authentication attempt.
            if (sc.getAttribute("lqe.appState") == Constants.AppState.CONFIGURATION_MODE) {
                HttpErrorWriter.serviceUnavailable(req, resp, "Lifecycle Query Engine is configured to delegate "
                        + "its authentication, but it is not yet registered with an authentication provider like Jazz "
                        + "Team Server.  Please register with a Jazz Team Server");
                return;
            }

            Configuration config = (Configuration) filterConfig.getServletContext().getAttribute(
                    "lqe.configuration");

            // Only the exact servlet path "/feed" skips authentication, and only when this setting
            // is true; it defaults to false.
            if (config.getBoolean("lqe.anonymousFeedAccessEnabled", false)) {
                if ("/feed".equals(req.getServletPath())) {
                    chain.doFilter(req, resp);
                    return;
                }
            }

            // A form POST body can be read only once, so it is read and parsed here, ahead of any
            // authentication step that may need the parameters.
            if (req.getMethod().equalsIgnoreCase("POST") && req.getContentType() != null
                    && request.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded")) {

                // Read and parse the form body ourselves
                BufferedReader reader = request.getReader();
                char[] buffer = new char[4096];
                StringBuilder formContentBuilder = new StringBuilder();

                // Reads in chunks of 4096 chars until read returns -1; a body of 10000 chars takes
                // three reads (4096, 4096, 1808).
                for (int len = 0; -1 != (len = reader.read(buffer));) {
                    formContentBuilder.append(buffer, 0, len);
                }
                String formContent = formContentBuilder.toString();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                // Decodes the body as UTF-8 into name/value pairs.
                URLEncodedUtils.parse(nvps, new Scanner(formContent), "UTF-8");

                formContentBuffer = formContent.getBytes("UTF-8");

                // Gives the captured bytes and the parsed pairs back to the wrapper, so the body
                // and parameters can be read again later.
                req.resetContent(formContentBuffer);
                req.resetParameters(nvps);
            }

            // Determine if the request must be authenticated
            OAuthHelper.OAuthPrincipal principal = null;

            OAuthConsumerProperties consumer = getConsumerProperties(config);

            try {

                OAuthAccessToken accessToken = null;
                // Cookie tokens are checked first; these names must match the ones written by
                // setAccessTokenAsCookies below and cleared in sendUnauthorized302.
                if (OAuthHelper.hasAccessToken(
                        req,
                        "lqe_oauth_token",
                        "lqe_oauth_token_secret")) {
                    // Currently authenticated
                    accessToken = OAuthHelper.getAccessTokenFromRequest(req,
                            "lqe_oauth_token",
                            "lqe_oauth_token_secret");
                    // Validates the cookie token with a signed call to the provider; see
                    // getUserPrincipal.
                    principal = getUserPrincipal(consumer, accessToken, config);
                } else if (OAuthHelper.hasAuthorizationHeader(req)) {
                    // A request that is already OAuth-signed is verified against the provider's
                    // check-auth URL, using this consumer key.
                    principal = OAuthHelper.getPrincipalFromServletRequest(config, req,
                            JazzDiscoveryUtil.getCheckAuthUrl(config, config.getString("jts.discoveryService")),
                            consumer.consumerKey);
                } else if (OAuthHelper.hasAuthorizedRequestToken(req)) {
                    // Request token has been authorized, convert it into an
                    // access token
                    OAuthProviderProperties provider = JazzDiscoveryUtil.getOAuthProviderProperties(config,
                            config.getString("jts.discoveryService"));

                    // The token's secret is looked up in requestTokenStorage, where
                    // sendUnauthorized302 or sendUnauthorized401 stored it.
                    OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(req,
                            requestTokenStorage);

                    accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config, provider, consumer,
                            requestToken);
                    // Once exchanged, the request token is removed from storage.
                    requestTokenStorage.clearProperty(requestToken.token);
                    // Passes req.isSecure() so the cookies' secure flag matches the incoming
                    // connection.
                    OAuthHelper.setAccessTokenAsCookies(resp, accessToken,
                            "lqe_oauth_token",
                            "lqe_oauth_token_secret", req.getContextPath(),
                            req.isSecure());

                    principal = getUserPrincipal(consumer, accessToken, config);
                } else {
                    // We've not been authorized previously
                    // We need more information before we can go much further
                    sendUnauthorizedResponse(consumer, config, req, resp);
                    return;
                }
            } catch (HttpHostConnectException e) {
                // A failure to connect to the provider becomes a 503 instead of a generic error.
                logger.error("Error occured while attempting an HTTP connection to the delegated auth provider", e);
                HttpErrorWriter.serviceUnavailable(req, resp, e.getMessage());
                return;
            } catch (OAuthInvalidOrExpiredTokenException e) {
                // A bad token restarts the authorization flow; on the 302 path this also clears
                // the token cookies.
                try {
                    // The token we found in the request was invalid, so we
                    // should invalidate the cookies and generate a new token
                    sendUnauthorizedResponse(consumer, config, req, resp);
                    return;
                } catch (Exception e2) {
                    // If even a new request token cannot be obtained, the original exception is
                    // logged and written as the error.
                    logger.error("jazz.delegatedauth.DelegatedAuthFilter.error.jts", e);
                    HttpErrorWriter.writeUnknownExceptionAsError(req, resp, e);
                    return;
                }
            } catch (OAuthInvalidConsumerKeyException e) {
                try {
                    // The consumer key was rejected by the provider.
                    // Send them to the error page because nothing works until
                    // we've re-configured the integration

                    logger.error("Lifecycle Query Engine is unable to" + " perform delegated authentication because "
                            + "the consumer key for the Jazz Team Server " + "appears to be invalid.  Please re-register"
                            + " Lifecycle Query Engine with the "
                            + "Jazz Team Server to correct this problem.", e);
                    // Forwards to the application's error page instead of running the chain.
                    filterConfig.getServletContext().getRequestDispatcher("/error").forward(request, response);
                    return;
                } catch (Exception e2) {
                    logger.error("jazz.delegatedauth.DelegatedAuthFilter.error.jts", e);
                    HttpErrorWriter.writeUnknownExceptionAsError(req, resp, e);
                }
            } catch (Exception e) {
                // Any other failure is logged and written as an error response, and the chain does
                // not run.
                logger.error("jazz.delegatedauth.DelegatedAuthFilter.error.jts", e);
                HttpErrorWriter.writeUnknownExceptionAsError(req, resp, e);
                return;
            }

            // Give the rest of the application chain a chance to process
            // the request, but intercept the principal with our own specific
            // implementation

            if (formContentBuffer != null) {
                // Resets the body again, so code further down reads it from the start even if
                // authentication consumed it.
                req.resetContent(formContentBuffer);
            }

            // Code further down sees the request through this wrapper, which is built with the
            // resolved principal and the config.
            DelegatedAuthRequestWrapper requestWrapper = new DelegatedAuthRequestWrapper(principal, req, config);
            chain.doFilter(requestWrapper, resp);
        }
    }

    private void sendUnauthorizedResponse(OAuthConsumerProperties consumer, Configuration config,
            HttpServletRequest req, HttpServletResponse resp) throws IOException, ClientProtocolException,
            URISyntaxException {
        // HTML requests get a redirect; other clients get a 401 with the authorization URL in a
        // header.
        if (HttpRequestUtil.isRequestForHtml(req)) {
            sendUnauthorized302(consumer, config, req, resp);
        } else {
            sendUnauthorized401(consumer, config, req, resp);
        }
    }

    private void sendUnauthorized302(OAuthConsumerProperties consumer, Configuration config, HttpServletRequest req,
            HttpServletResponse resp) throws IOException, ClientProtocolException, URISyntaxException {
        // Get a new request token
        OAuthProviderProperties provider = JazzDiscoveryUtil.getOAuthProviderProperties(config,
                config.getString("jts.discoveryService"));
        // Sends this request's absolute URI to the provider along with the request-token call.
        OAuthRequestToken newToken = OAuthHelper.getNewRequestTokenFromProvider(config, provider, consumer,
                HttpRequestUtil.getAbsoluteRequestUri(req));

        // Store the request token for later detection
        requestTokenStorage.addProperty(newToken.token, newToken.secret);

        // Send redirect information back to the UA
        String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(provider, newToken);

        // Sets Location directly; the cookie headers follow, and the 302 status is set last.
        resp.setHeader("Location", authorizationURL);
        // Clear out the Access Token cookies
        CookieUtil.setCookieHeader(resp, "lqe_oauth_token", "",
                req.getContextPath(), new Date(10), req.isSecure());
        CookieUtil.setCookieHeader(resp, "lqe_oauth_token_secret", "",
                req.getContextPath(), new Date(10), req.isSecure());

        // The 302 response is sent with an empty body.
        resp.setStatus(302 /* Moved temporarily */);

    }

    private void sendUnauthorized401(OAuthConsumerProperties consumer, Configuration config, HttpServletRequest req,
            HttpServletResponse resp) throws IOException, ClientProtocolException, URISyntaxException {

        // Get a new request token
        OAuthProviderProperties provider = JazzDiscoveryUtil.getOAuthProviderProperties(config,
                config.getString("jts.discoveryService"));

        OAuthRequestToken newToken = OAuthHelper.getNewRequestTokenFromProvider(config, provider, consumer,
                HttpRequestUtil.getAbsoluteRequestUri(req));
        // Store the request token for later detection
        requestTokenStorage.addProperty(newToken.token, newToken.secret);

        // Send redirect information back to the UA
        String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(provider, newToken);
        // The authorization URL is sent in this custom header instead of in Location.
        resp.setHeader("X-jazz-web-oauth-url", authorizationURL);
        resp.setHeader("WWW-Authenticate",
                MessageFormat.format("OAuth realm=\"{0}\"", HttpRequestUtil.getAppRootUrl(req)));
        // Unlike the 302 path, this leaves the token cookies untouched.
        resp.setStatus(401 /* Unauthorized */);

    }

    /**
     * Built from the config on every call, so the current key and secret in the configuration
     * object are always used.
     */
    private OAuthConsumerProperties getConsumerProperties(Configuration config) {
        return new OAuthConsumerProperties(config.getString("jts.consumerKey"), config.getString("jts.consumerSecret"));
    }

    private OAuthHelper.OAuthPrincipal getUserPrincipal(OAuthConsumerProperties consumer, OAuthAccessToken accessToken,
            Configuration config) throws IOException, URISyntaxException, ClientProtocolException {
        // Resolves both the check-auth URL and the current-user service URL through discovery on
        // each call.
        String checkAuthProperty = JazzDiscoveryUtil.getCheckAuthUrl(config, config.getString("jts.discoveryService"));

        URI currentUserUri = URI.create(JazzDiscoveryUtil.getCurrentUserServiceUrl(config,
                config.getString("jts.discoveryService")));
        HttpHost host = new HttpHost(currentUserUri.getHost(), currentUserUri.getPort(), currentUserUri.getScheme());
        HttpGet request = new HttpGet(currentUserUri);

        // Signs a GET to the current-user service with the consumer and access token; the
        // principal is then resolved from that signed request and the check-auth URL.
        OAuthHelper.addAuthorizationHeader(request, host, consumer, accessToken);
        return OAuthHelper.getPrincipalFromRequest(config, request, host, checkAuthProperty);
    }
}
