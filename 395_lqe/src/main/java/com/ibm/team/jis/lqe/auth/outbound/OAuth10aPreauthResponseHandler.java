/*
 * Handles the HEAD probe response for OAuth 1.0a style data sources and turns a 401 into a
 * PreauthUnauthorizedException that carries the URI where the user must authorize. If the server
 * sends an authorization-guidance header, its value is the challenge. Otherwise the user's stored
 * access token for this data source is deleted from preferences storage, and a fresh request token
 * is fetched from the provider. Its secret is saved in temporary storage, and the provider's
 * authorization URI for that token is thrown. Provider errors become PreauthFailureException, and
 * non-401 responses return null, meaning the user is authorized.
 */
package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.integration.lqe.lib.auth.oauth.AbstractOAuthConsumer;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthRequestToken;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.nls.Messages;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.AccessToken;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.wink.json4j.JSONException;

@SuppressWarnings("nls")
public class OAuth10aPreauthResponseHandler extends AbstractOAuthConsumer implements ResponseHandler<Object> {

    private static final Log logger = LogFactory.getLog(OAuth10aPreauthResponseHandler.class);

    private ITrsDescription         trs;
    private HttpServletRequest      request;
    private Principal               principal;
    private final IKVStoreReader<UserPrefsStoreId> userReader;
    private final IKeyValueStore<UserPrefsStoreId> userStorage;
    private final IKeyValueStore<TempStoreId>      requestTokenStorage;

    public OAuth10aPreauthResponseHandler(ITrsDescription trs,
                                          HttpServletRequest request,
                                          IKVStoreReader<UserPrefsStoreId> userReader,
                                          IKeyValueStore<TempStoreId> requestTokenStorage) {
        this.trs = trs;
        this.request = request;
        // The principal is read once, when the handler is built; handleResponse uses its name to
        // build the access-token key, so the handler belongs to one servlet request.
        this.principal = request.getUserPrincipal();
        // Reads go through userReader, but the delete goes to this underlying store, using the
        // version number obtained by the read.
        this.userStorage = userReader.getKeyValueStore();
        this.requestTokenStorage = requestTokenStorage;
        this.userReader = userReader;
    }

    public Object handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            if (resp.containsHeader("X-Jazz-Authorization-Guidance")) {
                // The header value is used verbatim as the challenge, so no token is deleted or
                // requested in this case.
                URI challenge = URI.create(resp.getFirstHeader("X-Jazz-Authorization-Guidance").getValue());
                throw new PreauthUnauthorizedException(challenge);
            }

            // Either no access token is available for the service provider or provided access token is no longer accepted by service provider for our user.
            // Delete any stored access token and return the service provider authorization URI for the user to authorize again.

            AccessToken accessToken = null;
            // The key joins the user name and the data source URL, so each user has at most one
            // stored token per data source.
            AccessTokenKey key = new AccessTokenKey(principal.getName(), trs.getUrl());
            KeyValuePair kvp = userReader.get(key.toString());
            if (kvp != null) {
                try {
                    // If the stored value is not valid JSON, accessToken stays null and the
                    // unparseable entry is left in storage.
                    accessToken = new AccessToken(kvp.value);
                } catch (JSONException e) {
                    logger.debug("", e); //$NON-NLS-0$
                }
            }

            if (accessToken != null) {
                try {
                    // The delete only succeeds if the entry still has the version read above; if
                    // another request already changed or removed it, the catches below log and
                    // continue.
                    userStorage.delete(key.toString(), kvp.version);
                } catch (KeyNotFoundException e) {
                    // Silently swallow errors from concurrent writes.
                    logger.debug("", e); //$NON-NLS-0$
                } catch (VersionMismatchException e) {
                    // Silently swallow errors from concurrent writes.
                    logger.debug("", e); //$NON-NLS-0$
                }
            }

            Map<String, String> props = trs.getAuthProperties();
            try {
                // For an app root R and data source URL "a b", this gives R +
                // "/preauth-callback?trs=a+b", because URLEncoder encodes a space as "+".
                String callback = MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PreauthHelper.PREAUTH_CALLBACK, URLEncoder.encode(trs.getUrl(), Consts.UTF_8.toString()));

                OAuthRequestToken token = getNewRequestTokenFromProvider
                        ( new OAuthProviderProperties(props.get("oAuth.requestTokenURL"), props.get("oAuth.userAuthorizationURL"), props.get("oAuth.accessTokenURL"))
                        , new OAuthConsumerProperties(props.get("oAuth.consumerKey"), props.get("oAuth.consumerSecret"))
                        , callback);

                // The secret is stored as UTF-8 bytes under the request token string, replacing
                // any existing entry with that key.
                requestTokenStorage.forceAdd(token.token, token.secret.getBytes("UTF-8"));

                // The challenge is thrown inside the try so that the first catch rethrows it
                // unchanged while the other failures are mapped to PreauthFailureException. For
                // example, token "t/1" gives the authorization URL + "?oauth_token=t%2F1".
                throw new PreauthUnauthorizedException
                    (URI.create(MessageFormat.format
                        (props.get("oAuth.userAuthorizationURL") + "?oauth_token={0}", URLEncoder.encode(token.token, Consts.UTF_8.toString()))));
            } catch (PreauthUnauthorizedException e) {
                // Expected, most likely case (this is where we obtain an authorization uri for oauth service provider)
                throw e;
            } catch (HttpResponseException e) {
                // Only the status code is logged at warn level, and the stack trace only at debug;
                // the caller receives e.toString() as the failure message.
                logger.warn(MessageFormat.format(Messages.getServerString("OAuth10aPreauthResponseHandler.httpResponseException"), e.getStatusCode())); //$NON-NLS-0$
                logger.debug("", e); //$NON-NLS-0$
                throw new PreauthFailureException(e.toString());
            } catch (URISyntaxException e) {
                // Unlike the branch above, the stack trace is not logged here; other IOExceptions,
                // for example from forceAdd, are not caught and propagate to the caller.
                logger.warn(Messages.getServerString("OAuth10aPreauthResponseHandler.uriSyntaxException")); //$NON-NLS-0$
                throw new PreauthFailureException(e.toString());
            }
        }
        // ignore other return codes (i.e. not 401)
        return null;
    }
}
