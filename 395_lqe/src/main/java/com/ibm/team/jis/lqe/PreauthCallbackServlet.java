/*
 * Completes the OAuth 1.0a handshake when an external provider calls back after a user has
 * authorized access to a TRS data source. doGet reads the 'trs' parameter and loads that source's
 * stored configuration. Only for the auth types 'jts-preconfigured' or 'oauth10a' does it pass the
 * request to the inner helper. The helper finds the request token's secret in the temp store,
 * which is keyed by the token itself. It then exchanges the token, secret and verifier for an
 * access token and saves that in the user-preferences store under a key built from the user name
 * and trs URL. Finally it deletes the temp entry and replies with a page that closes its own
 * window.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.AbstractOAuthConsumer;
import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthRequestToken;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.config.pojo.AccessToken;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;
import org.apache.wink.json4j.JSONException;

/**
 * This servlet handles preauth callback requests from external services
 */
public class PreauthCallbackServlet extends AbstractServlet {
    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(PreauthCallbackServlet.class);

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        // Selects the TRS configuration entry the callback belongs to; without it the request gets
        // 400 and nothing is stored.
        String trsUrl = request.getParameter("trs"); //$NON-NLS-1$
        if (trsUrl != null) {
            final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,
                    StoreIdFactory.Config);
            try {
                // A URL with no stored configuration throws KeyNotFoundException, which is only
                // logged as a warning, so the response goes out with no status set here and no
                // body.
                KeyValuePair trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trsUrl).toString());
                TrsConfig trs = new TrsConfig(trsDescKvp.value);

                // Any other auth type, including a missing one, leaves the request with nothing
                // done; putting the literals first in the comparisons keeps a null authType from
                // throwing.
                String authType = (String) trs.getAuthProperties().get("authType"); //$NON-NLS-1$
                if ("jts-preconfigured".equals(authType) || "oauth10a".equals(authType)) { //$NON-NLS-1$ //$NON-NLS-2$
                    new OAuthHelperForPreauthCallback().handleCallback(request, response);
                }
            } catch (JSONException bre) {
                // A stored configuration that fails to parse as JSON reaches the container as an
                // IOException.
                throw new IOException(bre);
            } catch (KeyNotFoundException e) {
                logger.warn(MessageFormat.format(Messages.getServerString("PreauthCallbackServlet.trsUrl"), trsUrl)); //$NON-NLS-1$
            }
        } else {
            logger.debug(MessageFormat
                    .format("Received an invalid authorization callback.  No 'trs' parameter was specified.  Request URL: {0}", request.getRequestURL())); //$NON-NLS-1$
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Declares no fields of its own, and doGet creates a new instance for each accepted callback;
     * the token exchange itself comes from AbstractOAuthConsumer.
     */
    private class OAuthHelperForPreauthCallback extends AbstractOAuthConsumer {

        public OAuthHelperForPreauthCallback() {
            super();
        }

        /**
         * Reads the temporary token and verifier, looks up the token's secret, runs the exchange
         * when both are present, then answers with the self-closing page.
         */
        public void handleCallback(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Temporary credentials handed back by the provider
            String token = request.getParameter("oauth_token"); //$NON-NLS-1$
            // May be null; it is passed unchanged into the OAuthRequestToken used for the
            // exchange.
            String verifier = request.getParameter("oauth_verifier"); //$NON-NLS-1$

            ServletContext sc = request.getServletContext();

            final IKeyValueStore<TempStoreId> requestTokenStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
            // Stays null when the token parameter is absent or the temp store has no entry for it;
            // either case skips the exchange but still returns the closing page.
            KeyValuePair secretKvp = null;
            try {
                if (token != null) {
                    secretKvp = requestTokenStore.get(token);
                }
            } catch (KeyNotFoundException e) {
                // Cannot find the request token in the token repository
                logger.trace(e);
            }

            final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            final IKeyValueStore<UserPrefsStoreId> userprefsstore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);

            String trs = request.getParameter("trs"); //$NON-NLS-1$
            if (trs != null) {
                if (token != null && secretKvp != null) {
                    // The temp store holds the request-token secret as bytes, decoded here as
                    // UTF-8.
                    String secret = IOUtils.toString(secretKvp.value, "UTF-8"); //$NON-NLS-1$
                    logger.debug(MessageFormat
                            .format("Received an authorization callback request for {0} to {1} with token {2}. Verifying direct authorization...", //$NON-NLS-1$
                                    request.getUserPrincipal().getName(), trs, token));
                    // If the exchange or the save throws, the IOException propagates, so the temp
                    // entry is not deleted and no page is written.
                    verifyCallback(request.getUserPrincipal(), trs, new OAuthRequestToken(token, secret, verifier), lqeConfigStore,
                            userprefsstore);

                    // Done
                    try {
                        // Removing the request token after a successful exchange means a repeated
                        // callback with the same token finds no secret and skips the exchange.
                        requestTokenStore.forceDelete(token);
                    } catch (KeyValueStoreException e) {
                        // Log the failure but continue processing
                        logger.warn("", e); //$NON-NLS-1$ 
                    }
                }
                // Sent whenever 'trs' is present, whether or not an exchange happened, so the
                // window showing this page closes in each of those cases.
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/html"); //$NON-NLS-1$
                response.getWriter().write("<html><script type=\"text/javascript\">self.close()</script></html>"); //$NON-NLS-1$
            } else {
                logger.debug(MessageFormat
                        .format("Received an invalid authorization callback.  No 'trs' parameter was specified.  Request URL: {0}", request.getRequestURL())); //$NON-NLS-1$
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }

        /**
         * Exchanges the request token for an access token and saves it for the
         * user.
         */
        private void verifyCallback(Principal principal, String trs, OAuthRequestToken requestToken, IKeyValueStore<ConfigStoreId> lqeConfigStore,
                IKeyValueStore<UserPrefsStoreId> userStore) throws IOException {
            try {
                // Reads again the configuration entry that doGet already loaded; here a missing
                // entry becomes an IOException instead of a warning.
                KeyValuePair trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trs).toString());
                TrsConfig trsDescription = new TrsConfig(trsDescKvp.value);

                Map<String, String> props = trsDescription.getAuthProperties();
                IAccessToken accessToken = null;
                // Compute the access token AND access secret
                logger.debug(MessageFormat.format("Verifying callback for {0} to {1}", principal.getName(), trs)); //$NON-NLS-1$
                logger.debug(MessageFormat
                        .format("Exchanging request token for access token using the following oauth properties:\n\tKey: {0}\n\tRequest Token URL: {1}\n\tUser Authorization URL: {2}\n\tAccess Token URL: {3}\n\tRequest token: {4}", props.get("oAuth.consumerKey"), props.get("oAuth.requestTokenURL"), props.get("oAuth.userAuthorizationURL"), props.get("oAuth.accessTokenURL"), requestToken.token)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                // Builds the provider endpoints and the consumer credentials from the stored auth
                // properties; any property absent from the map is passed as null.
                accessToken = exchangeRequestTokenForAccessToken(
                        new OAuthProviderProperties(props.get("oAuth.requestTokenURL"), props.get("oAuth.userAuthorizationURL"), props //$NON-NLS-1$ //$NON-NLS-2$
                                .get("oAuth.accessTokenURL")), new OAuthConsumerProperties(props.get("oAuth.consumerKey"), //$NON-NLS-1$ //$NON-NLS-2$
                                props.get("oAuth.consumerSecret")), requestToken); //$NON-NLS-1$
                logger.debug(MessageFormat.format("Received access token {0}", accessToken.getToken())); //$NON-NLS-1$
                // The key pairs the user name with the trs URL, so each user holds at most one
                // token per data source.
                AccessTokenKey atk = new AccessTokenKey(principal.getName(), trs);
                AccessToken at = new AccessToken(accessToken.getToken(), accessToken.getSecret());

                logger.debug(MessageFormat.format("Saving new access token for {0} to {1}", principal.getName(), trs)); //$NON-NLS-1$
                // add does not overwrite: if the user already has a token for this trs,
                // KeyAlreadyExistsException is thrown and rethrown as IOException.
                userStore.add(atk.toString(), at.toBytes());
            } catch (URISyntaxException e) {
                logger.debug("URISyntaxException while attempting to exchange request token for access token", e); //$NON-NLS-1$
                // Both URI and HTTP failures are logged at debug and rethrown as IOException with
                // the original exception kept as the cause.
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            } catch (HttpResponseException e) {
                logger.debug("HttpResponseException while attempting to exchange request token for access token", e); //$NON-NLS-1$
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            } catch (JSONException bre) {
                throw new IOException(bre);
            } catch (KeyNotFoundException e) {
                throw new IOException(e);
            } catch (KeyAlreadyExistsException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // GET is the only method this servlet declares.
        return new String[] { "GET" };
    }
}
