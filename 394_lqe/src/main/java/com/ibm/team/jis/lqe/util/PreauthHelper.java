/*
 * Decides, for each user and TRS data source, whether the user still has to authorize access, and
 * completes the OAuth exchange when they do. checkPreauth sends a HEAD probe as the user, and a
 * 401 leads to a challenge URI in a PreauthState. That URI comes either from the
 * X-Jazz-Authorization-Guidance header or from a fresh request token, whose secret is stored in
 * requestTokenStorage under the token string. After the user authorizes, verifyCallback exchanges
 * the request token for an access token and saves it under the principal name and the TRS OAuth
 * domains. verifyProxyCallback probes a callback URL with the user's context.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.IUserPreferences;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.ConfigUtil;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.UserPreferences;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.oauth.OAuthHelper;
import com.ibm.team.jis.lqe.oauth.OAuthParams;
import com.ibm.team.jis.lqe.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.oauth.OAuthRequestToken;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Utility methods for performing data source preauthorization.
 * 
 * 
 */
public class PreauthHelper {

    private static final Log logger = LogFactory.getLog(PreauthHelper.class);

    /**
     * Appended to the application root to form the OAuth callback: a root R and TRS URL T give
     * R/preauth?trs= followed by T URL-encoded.
     */
    private static final String PATH_PREAUTH = "/preauth";

    /**
     * Check whether or not the specified user is authorized to access each of the configured data sources.
     * 
     * @param request
     *            the current HTTP request
     * @param principal
     *            the user principal to check
     * @throws IOException
     */

    public static List<PreauthState> checkPreauth(HttpServletRequest request, Principal principal, Configuration config, ILQEDatabaseConfiguration dbconfig,
            ILQEDatabaseConfiguration userprefconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache, IHttpContextFactory httpContextFactory, ILQEDatabaseConfiguration requestTokenStorage)
        throws IOException {

        // Holds one state per configured data source, in the order the DataSources map's key set
        // returns them; with no data sources the list is empty.
        List<PreauthState> trsStates = new ArrayList<PreauthState>();

        for (ITRSDescription trs : new DataSources(dbconfig, hashCache, blobCache).getDataSources().keySet()) {
            // Failures inside the try block of the single-TRS check are recorded in its state, but
            // an IOException thrown outside that block propagates, ends the loop and discards the
            // states gathered so far.
            trsStates.add(checkPreauth(request, principal, trs.getUrl(), config, dbconfig, userprefconfig, hashCache, blobCache, httpContextFactory, requestTokenStorage));
        }

        return trsStates;

    }

    /**
     * A trivial value object for holding the pre-authorization state of a TRS.
     */
    public static class PreauthState {

        private final URI trsUri;

        /**
         * Null when no authorization is needed, or when the check was skipped, ignored or failed;
         * otherwise it is the URL the user should visit to authorize.
         */
        private URI challenge = null;

        /**
         * True when the user has put this TRS on their ignore list; no probe is sent in that case.
         */
        private boolean isIgnored = false;

        /**
         * Set together with message when the probe or the request-token fetch throws; message then
         * holds the exception's toString().
         */
        private boolean isError = false;

        private String message = null;

        public PreauthState(URI trsUri) {

            this.trsUri = trsUri;

        }

        /**
         * @return the trsUri
         */

        public URI getTrsUri() {
            return trsUri;
        }

        /**
         * @return the challenge
         */

        public URI getChallenge() {
            return challenge;
        }

        /**
         * @return the isIgnored
         */

        public boolean isIgnored() {
            return isIgnored;
        }

        /**
         * @param challengeUri
         *            the challenge to set
         */

        public void setChallenge(URI challengeUri) {
            this.challenge = challengeUri;
        }

        /**
         * @param ignored
         *            the ignored state to set
         */

        public void setIgnored(boolean ignored) {
            isIgnored = ignored;
        }

        /**
         * @return the isError
         */

        public boolean isError() {
            return isError;
        }

        /**
         * @param isError
         *            the isError to set
         */

        public void setError(boolean isError) {
            this.isError = isError;
        }

        /**
         * @return the message
         */

        public String getMessage() {
            return message;
        }

        /**
         * @param message
         *            the message to set
         */

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Check whether or not the specified user is authorized to access the specified data source.
     * 
     * @param request
     *            the current HTTP request
     * @param principal
     *            the user principal to check
     * @param trsUrl
     *            the URL to check
     * @throws IOException
     */

    public static PreauthState checkPreauth(HttpServletRequest request, Principal principal, String trsUrl, Configuration config, ILQEDatabaseConfiguration dbconfig, ILQEDatabaseConfiguration userprefconfig,
            ICache<String, String> hashCache, ICache<String, byte[]> blobCache, IHttpContextFactory httpContextFactory, ILQEDatabaseConfiguration requestTokenStorage)
        throws IOException {

        logger.debug(MessageFormat.format("Preauthorization check requested for {0} with {1}", principal.getName(), trsUrl));

        // When access control is ignored, returns at once a state with no challenge, no error and
        // not ignored, which callers cannot tell from an authorized TRS; no HTTP request is made.
        if (config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)) {
            logger.debug("Preauthorization check skipped because LQE is configured to ignore access control");
            return new PreauthState(URI.create(trsUrl));
        }

        // Both the client and the context are built for this principal, so the probe runs as this
        // user.
        HttpClient httpClient = HttpRequestUtil.getUserHttpClient(config, principal);

        ITRSDescription trsDescription = TRSDescription.instance(trsUrl, dbconfig, hashCache, blobCache);

        HttpContext context = httpContextFactory.createUserHttpContext(trsUrl, principal);
        // Records the preauth callback URL in the context attribute
        // lqe.request.proxyOAuthCallback, built the same way as the callback passed when a request
        // token is fetched below; UTF-8 encoding keeps the TRS URL a single query value.
        context.setAttribute("lqe.request.proxyOAuthCallback", MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PATH_PREAUTH, URLEncoder.encode(trsUrl, "UTF-8")));

        URI trsUri = URI.create(trsUrl);
        PreauthState state = new PreauthState(trsUri);

        // The ignore list is checked with trsUri.toString(), so a stored entry has to match the
        // TRS URL text as given.
        IUserPreferences user = UserPreferences.instance(principal.getName(), userprefconfig, hashCache, blobCache);

        state.setIgnored(user.isInIgnoreList(trsUri.toString()));
        if (state.isIgnored) {

            logger.debug(MessageFormat.format("Preauthorization check skipped because {0} has chosen to ignore {1}", principal.getName(), trsUrl));

        } else {

            logger.debug(MessageFormat.format("Beginning preauthorization check for {0} with {1}", principal.getName(), trsUrl));
            // Host, port and scheme come from the TRS URI; a URL with no explicit port gives -1,
            // which HttpHost treats as the scheme's default port.
            HttpHost target = new HttpHost(trsUri.getHost(), trsUri.getPort(), trsUri.getScheme());
            // HEAD returns the status without the TRS body, and the full URI is sent as the
            // request target.
            HttpRequest checkAuthReq = new BasicHttpRequest(HttpConstants.HttpMethod.HEAD.name(), trsUri.toString(), HttpVersion.HTTP_1_1);
            checkAuthReq.setHeader("Accept", "application/rdf+xml");
            // Turns off OAuth response validation for this probe only, because the check itself
            // reads the status code, 401 included.
            OAuthParams.setOAuthResponseValidationEnabled(checkAuthReq.getParams(), false);
            // Declared outside the try so that the finally block can consume the entity.
            HttpResponse resp = null;
            try {
                logger.debug(MessageFormat.format("Sending preauthorization check request to {0} for {1}", trsUrl, principal.getName()));
                resp = httpClient.execute(target, checkAuthReq, context);
                logger.debug(MessageFormat.format("Received a {0} response from the preauthorization check request to {1} for {2}", resp.getStatusLine().getStatusCode(), trsUrl, principal.getName()));

                // Only 401 counts as needing authorization; any other status, such as 403 or 500,
                // is logged as authorized and leaves no challenge.
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    // With guidance present, the header value becomes the challenge as is; a value
                    // URI.create cannot parse throws IllegalArgumentException, which the outer
                    // catch records as an error.
                    if (resp.containsHeader("X-Jazz-Authorization-Guidance")) {
                        URI challenge = URI.create(resp.getFirstHeader("X-Jazz-Authorization-Guidance").getValue());
                        logger.debug(MessageFormat.format("Recognized a {0} header in the unauthorized response.  Tokens are managed by the JTS.  Setting a challenge of {1}", "X-Jazz-Authorization-Guidance", challenge));
                        state.setChallenge(challenge); // set the challenge to the advised authorization URL
                    } else {

                        logger.debug(MessageFormat.format("Received an unauthorized response without a {0} header.  Tokens are managed by LQE.", "X-Jazz-Authorization-Guidance"));

                        //
                        // no authorization-guidance header, so assume that LQE is managing the tokens
                        //
                        Map<String, String> oauthProps = trsDescription.getOAuthProperties();
                        AccessToken accessToken = null;
                        // A stale access token is looked up only when the TRS has OAuth properties
                        // that include domains; otherwise nothing is removed.
                        if (oauthProps != null && oauthProps.containsKey("domains")) {
                            String oauthDomains = oauthProps.get("domains");
                            accessToken = AccessToken.instance(user.getUserId(), oauthDomains, userprefconfig, hashCache, blobCache);
                        }
                        if (accessToken != null) {
                            logger.debug(MessageFormat.format("Found an access token for {0} on {1}.  Removing this access token record", principal.getName(), trsUrl));
                            // The existing token is deleted because it just drew a 401, so the
                            // user starts over with the new request token fetched below.
                            ConfigUtil.removeRecord(accessToken, userprefconfig, hashCache, blobCache);
                        } else {
                            logger.debug(MessageFormat.format("Found no existing access tokens for {0} on {1}.", principal.getName(), trsUrl));
                        }

                        //
                        // fetch a new request token
                        //
                        Map<String, String> props = trsDescription.getOAuthProperties();
                        // If the TRS has no OAuth properties, props is null and the resulting
                        // exception reaches the outer catch, which marks the state as an error.
                        try {

                            // The consumer secret is masked, and only the key and the endpoint
                            // URLs are logged.
                            logger.debug(MessageFormat.format("Fetching a new request token using the following oauth properties:\n\tKey: {0}\n\tSecret: {1}\n\tRequest Token URL: {2}\n\tUser Authorization URL: {3}\n\tAccess Token URL: {4}",
                                    props.get("key"), "****", props.get("request-token-url"), props.get("user-authorization-url"),
                                    props.get("access-token-url")));

                            // The callback brings the user back to /preauth with the TRS URL, so
                            // the handler knows which TRS the token is for. The challenge set
                            // below is the authorization URL plus ?oauth_token= and the encoded
                            // token, e.g. token T gives U?oauth_token=T for an authorization URL
                            // U.
                            String callback = MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PATH_PREAUTH, URLEncoder.encode(trsUrl, "UTF-8"));
                            OAuthRequestToken token = OAuthHelper.getNewRequestTokenFromProvider(config, new OAuthProviderProperties(props.get("request-token-url"),
                                    props.get("user-authorization-url"), props.get("access-token-url")), new OAuthConsumerProperties(props.get("key"),
                                    props.get("secret")), callback);
                            // The secret is stored under the token string, so a later callback
                            // that carries only the token can recover its secret.
                            requestTokenStorage.setProperty(token.token, token.secret);
                            logger.debug(MessageFormat.format("Received a new request token {0} and secret {1}", token.token, "****"));

                            // set the challenge to the advised authorization URL
                            state.setChallenge(URI.create(MessageFormat.format(props.get("user-authorization-url") + "?oauth_token={0}", URLEncoder.encode(token.token, "UTF-8"))));

                            logger.debug(MessageFormat.format("Setting a challenge of {0}", state.getChallenge()));

                        } catch (HttpResponseException e) {
                            // Request-token failures are recorded in the state rather than thrown,
                            // so the loop over data sources goes on to the next TRS.
                            state.setError(true);
                            state.setMessage(e.toString());
                            logger.warn("An HTTP response exception was encountered when fetching a new OAuth request token", e);
                        } catch (URISyntaxException e) {
                            state.setError(true);
                            state.setMessage(e.toString());
                            logger.warn("An Invalid URI string was encountered for the OAuth request token", e);
                        }
                    }
                } else {
                    logger.debug(MessageFormat.format("{0} is authorized with {1}", principal.getName(), trsUrl));
                }

            } catch (Exception e) {
                // Every other exception, runtime ones included, becomes an error state holding the
                // exception text, and the method still returns the state normally.
                state.setError(true);
                state.setMessage(e.toString());
                logger.warn("An exception occurred while performing an OAuth pre-authorization check", e);
            } finally {
                // A HEAD response often has no entity, hence the null check; consuming one that
                // exists releases the connection, and an IOException from consume propagates out
                // of the method.
                if (resp != null && resp.getEntity() != null) {
                    EntityUtils.consume(resp.getEntity());
                }
            }
        }

        return state;
    }

    /**
     * Verifies that the callback has successfully been proxied by LQE which means that the user is authorized.
     * 
     * @param principal
     *            the user principal to check
     * @param url
     *            the URL to check
     * @param httpContextFactory
     *            the factory for the HTTP context containing any necessary auth tokens and credentials
     * @throws IOException
     *             if authentication failed or there is any other problem
     */

    public static void verifyProxyCallback(Configuration config, Principal principal, String url, IHttpContextFactory httpContextFactory) throws IOException {
        logger.debug(MessageFormat.format("Verifying callback for {0} to {1}", principal.getName(), url));

        HttpClient httpClient = HttpRequestUtil.getUserHttpClient(config, principal);

        HttpContext context = httpContextFactory.createUserHttpContext(url, principal);

        URI proxyCallback = URI.create(url);
        HttpHost host = new HttpHost(proxyCallback.getHost(), proxyCallback.getPort(), proxyCallback.getScheme());
        HttpRequest req = new BasicHttpRequest(HttpConstants.HttpMethod.HEAD.name(), proxyCallback.toString(), HttpVersion.HTTP_1_1);
        req.setHeader("Accept", "application/rdf+xml");
        // Adds the X-Jazz-CSRF-Prevent header, which the probe in checkPreauth does not send.
        req.setHeader("X-Jazz-CSRF-Prevent", "1");
        HttpResponse callbackResponse = null;
        try {
            logger.debug(MessageFormat.format("Sending request to {0} to verify proxied authorization.", url));
            // The status is only logged and never compared, so the method returns normally for any
            // response; only an IOException from execute or from consuming the entity reaches the
            // caller.
            callbackResponse = httpClient.execute(host, req, context);
            logger.debug(MessageFormat.format("A {0} response was received from the request to {1}", callbackResponse.getStatusLine().getStatusCode(), url));
        } finally {
            if (callbackResponse != null && callbackResponse.getEntity() != null) {
                EntityUtils.consume(callbackResponse.getEntity());
            }
        }
    }

    /**
     * Exchanges the authorized request token for an access token and saves the access token for the user.
     * 
     * @param principal
     *            the user principal
     * @param trs
     *            the TRS URL
     * @param requestToken
     *            the request token
     * @param dbconfig
     *            the database configuration
     * @param userprefsconfig
     *            the user preferences configuration the access token is saved to
     * @param hashCache
     *            the hash cache
     * @param blobCache
     *            the blob cache
     * @throws IOException
     *             if authentication failed or there is any other problem
     */

    public static void verifyCallback(Configuration config, Principal principal, String trs, OAuthRequestToken requestToken, ILQEDatabaseConfiguration dbconfig, ILQEDatabaseConfiguration userprefsconfig,
            ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {

        // The stored TRS description supplies the consumer key and secret, the three endpoint URLs
        // and the domains used to save the token.
        ITRSDescription trsDescription = TRSDescription.instance(trs, dbconfig, hashCache, blobCache);

        Map<String, String> props = trsDescription.getOAuthProperties();
        OAuthAccessToken accessToken = null;
        logger.debug(MessageFormat.format("Verifying callback for {0} to {1}", principal.getName(), trs));

        try {

            logger.debug(MessageFormat
                    .format("Exchanging request token for access token using the following oauth properties:\n\tKey: {0}\n\tSecret: {1}\n\tRequest Token URL: {2}\n\tUser Authorization URL: {3}\n\tAccess Token URL: {4}\n\tRequest token: {5}\n\tAccess token: {6}",
                            props.get("key"), "****", props.get("request-token-url"), props.get("user-authorization-url"),
                            props.get("access-token-url"), requestToken.token, "****"));
            // requestToken is passed whole, token and secret together; checkPreauth stored the
            // secret keyed by the token, which is where a matching pair can be found.
            accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config, new OAuthProviderProperties(props.get("request-token-url"), props.get("user-authorization-url"),
                    props.get("access-token-url")), new OAuthConsumerProperties(props.get("key"), props.get("secret")), requestToken);
            logger.debug(MessageFormat.format("Received access token {0} and secret {1}", accessToken.token, "****"));

        } catch (URISyntaxException e) {
            logger.debug("URISyntaxException while attempting to exchange request token for access token", e);
            // URI and HTTP failures are rethrown as IOException with the original exception as
            // cause, so callers see only the declared type; other runtime exceptions pass through
            // unchanged.
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        } catch (HttpResponseException e) {
            logger.debug("HttpResponseException while attempting to exchange request token for access token", e);
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }

        // Only the token and the secret are copied into the entity that is saved.
        AccessTokenEntity ate = new AccessTokenEntity();
        ate.setToken(accessToken.token);
        ate.setSecret(accessToken.secret);

        logger.debug(MessageFormat.format("Saving new access token for {0} to {1}", principal.getName(), trs));
        // Saved under the principal name and the TRS OAuth domains; checkPreauth looks tokens up
        // by these domains and the user preferences' user id.
        String oauthDomains = trsDescription.getOAuthProperties().get("domains");
        AccessToken.create(principal.getName(), oauthDomains, ate, userprefsconfig, hashCache, blobCache);
    }

    public static String getJtsProxyRewritePattern(Configuration config) throws IOException {
        // Returns a MessageFormat pattern, the proxy URL found through discovery plus
        // ?url={0}&callback_uri={1}, with both placeholders left for the caller to fill.
        return JazzDiscoveryUtil.getJfamProxyUrl(config, config.getString("jts.discoveryService")) + "?url={0}&callback_uri={1}";
    }
}
