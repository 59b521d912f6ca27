/*
 * Interprets the reply to an authorization check against a TRS and signals the outcome only
 * through exceptions. A 401 either yields the challenge URI from a guidance header, or clears the
 * user's saved access token and starts a fresh OAuth 1.0a handshake. The new request token's
 * secret is stored under the token so the callback can verify it, and the user authorization URL
 * is thrown as a PreauthUnauthorizedException. PreauthHelper.checkPreauth catches these exceptions
 * and turns them into the challenge or error fields of its PreauthState.
 */
package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.auth.oauth10a.AbstractOAuthConsumer;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthRequestToken;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.ConfigUtil;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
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
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

/**
 * Consumes responses from a OAuth service provider endpoint. The response
 * handler interface is used to ensure that the response stream is consumed
 * (and the connection released back to the client). This allows the connection
 * to be reused.
 */
public class OAuth10aPreauthResponseHandler
extends AbstractOAuthConsumer
implements ResponseHandler<Object> {

    private static final Log logger = LogFactory.getLog(OAuth10aPreauthResponseHandler.class);

    private ITRSDescription trs;
    private HttpServletRequest request;
    private Principal principal;
    /**
     * Holds the per-user saved access tokens that are looked up and removed on a 401.
     */
    private ILQEDatabaseConfiguration userprefconfig;
    /**
     * Maps each issued request token to its secret for later verification at the callback.
     */
    private ILQEDatabaseConfiguration requestTokenStorage;
    private ICache<String, String> hashCache;
    private ICache<String, byte[]> blobCache;

    public OAuth10aPreauthResponseHandler(ITRSDescription trs,
            HttpServletRequest request,
            ILQEDatabaseConfiguration userprefconfig,
            ILQEDatabaseConfiguration requestTokenStorage,
            ICache<String, String> hashCache,
            ICache<String, byte[]> blobCache) {

        this.trs = trs;
        this.request = request;
        // The principal is read once, here, and must be non-null because its name keys the access
        // token lookup on a 401.
        this.principal = request.getUserPrincipal();
        this.userprefconfig = userprefconfig;
        this.requestTokenStorage = requestTokenStorage;
        this.hashCache = hashCache;
        this.blobCache = blobCache;
    }

    @Override
    public Object handleResponse(final HttpResponse resp)
            throws ClientProtocolException, IOException {

        // Only 401 is acted on; every other status, including other errors, falls through to the
        // null return.
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {

            //The guidance header carries the authorization challenge to hand back to the user
            if (resp.containsHeader("X-Jazz-Authorization-Guidance")) {
                // A header value that is not a valid URI makes URI.create throw
                // IllegalArgumentException, which escapes this handler uncaught.
                URI challenge = URI.create(resp.getFirstHeader("X-Jazz-Authorization-Guidance").getValue());
                throw new PreauthUnauthorizedException(challenge);
            }

            {
                //If there is a saved token, then remove it.
                AccessToken accessToken = null;
                // Dropping the rejected token makes optimisticPreauthCheck report that
                // authorization is needed until a new token is saved.
                accessToken = AccessToken.instance(principal.getName(), trs.getUrl(), userprefconfig, hashCache, blobCache);
                if (accessToken != null) {
                    ConfigUtil.removeRecord(accessToken, userprefconfig, hashCache, blobCache);
                }
            }

            //Otherwise the credential may have existed and the token just expired
            final Map<String, String> props = trs.getAuthProperties();
            try {

                String callback = MessageFormat.format("{0}{1}?trs={2}",
                        HttpRequestUtil.getAppRootUrl(request), PreauthHelper.PREAUTH_CALLBACK,
                        URLEncoder.encode(trs.getUrl(), "UTF-8"));

                // Keys missing from the TRS auth properties are passed on as null.
                OAuthRequestToken token = getNewRequestTokenFromProvider(
                    new OAuthProviderProperties(props.get("oauth-request-token-url"),
                                                props.get("oauth-user-authorization-url"),
                                                props.get("oauth-access-token-url")),
                    new OAuthConsumerProperties(props.get("oauth-consumer-key"),
                                                props.get("oauth-consumer-secret")),
                                                callback);

                //Store oauth request token for later verification
                requestTokenStorage.setProperty(token.token, token.secret);

                throw new PreauthUnauthorizedException(URI.create(MessageFormat.format(
                    props.get("oauth-user-authorization-url") + "?oauth_token={0}",
                    URLEncoder.encode(token.token, "UTF-8")))); //$NON-NLS-1$
            } catch (PreauthUnauthorizedException e) {
                // Rethrown as-is so the challenge reaches the caller instead of being turned into
                // a failure by the handlers below.
                throw e;
            } catch (HttpResponseException e) {
                logger.warn("An HTTP response exception was encountered when fetching a new OAuth request token", e); //$NON-NLS-1$
                // Provider errors become a failure whose message is the exception text, which
                // checkPreauth copies into the state.
                throw new PreauthFailureException(e.toString());
            } catch (URISyntaxException e) {
                logger.warn("An Invalid URI string was encountered for the OAuth request token", e); //$NON-NLS-1$
                throw new PreauthFailureException(e.toString());
            }
        }
        // The result is not used; callers rely solely on the exceptions above.
        return null;
    }
}
