/*
 * Decides whether the current user can reach the configured data sources before a query runs.
 * optimisticPreauthCheck and ignoresExist look only at stored user preferences, stored access
 * tokens and the principal's delegated credentials, with no network calls. checkPreauth sends a
 * HEAD request to one data source and records in a PreauthState whether it is ignored, needs
 * authorization at a challenge URI, or failed. The response handlers report outcomes by throwing
 * PreauthUnauthorizedException or PreauthFailureException out of HttpClient.execute, and
 * checkPreauth catches them and copies them into the state.
 */
package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.integration.lqe.lib.auth.oauth.AbstractOAuthConsumer;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthRequestToken;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.JtsDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.config.pojo.IUserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.indexer.DataSources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.wink.json4j.JSONException;

public class PreauthHelper {

    /**
     * Appended to the app root to form the OAuth callback URL, with the data source URL passed
     * URL-encoded as the trs query parameter.
     */
    public static final String PREAUTH_CALLBACK = "/preauth-callback"; //$NON-NLS-0$

    /**
     * Builds the provider authorization URI for a user who has no stored access token, so
     * checkPreauth can report a challenge without probing the data source; it follows the same
     * steps as the no-header path in OAuth10aPreauthResponseHandler but returns the URI instead of
     * throwing it.
     */
    private static class OAuthChallenge extends AbstractOAuthConsumer {

        private HttpServletRequest         request;
        private ITrsDescription            trs;
        private IKeyValueStore<TempStoreId> requestTokenStorage;

        public OAuthChallenge(HttpServletRequest request, ITrsDescription trs, IKeyValueStore<TempStoreId> requestTokenStorage) {
            this.request = request;
            this.trs = trs;
            this.requestTokenStorage = requestTokenStorage;
        }

        @SuppressWarnings("nls")
        public URI getUri() throws ClientProtocolException, IOException, URISyntaxException {
            String callback =
                    MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PREAUTH_CALLBACK, URLEncoder.encode(trs.getUrl(), Consts.UTF_8.toString()));

            Map<String, String> props = trs.getAuthProperties();
            OAuthRequestToken token = getNewRequestTokenFromProvider
                    ( new OAuthProviderProperties(props.get("oAuth.requestTokenURL"), props.get("oAuth.userAuthorizationURL"), props.get("oAuth.accessTokenURL"))
                    , new OAuthConsumerProperties(props.get("oAuth.consumerKey"), props.get("oAuth.consumerSecret"))
                    , callback);

            requestTokenStorage.forceAdd(token.token, token.secret.getBytes("UTF-8")); //$NON-NLS-0$

            return URI.create(MessageFormat.format(props.get("oAuth.userAuthorizationURL") + "?oauth_token={0}" //$NON-NLS-0$ //$NON-NLS-1$
                                                  , URLEncoder.encode(token.token, Consts.UTF_8.toString())));
        }
    }

    /**
     * Returns true only if every data source not on the user's ignore list has credentials present
     * locally: a stored access token for oauth10a, a token and secret on a
     * JtsDelegatedAuthPrincipal for jts-preconfigured, and a token on a JlipDelegatedAuthPrincipal
     * for the jlip types. Only presence is checked, not whether the server still accepts the
     * credentials. The method returns false at the first data source that fails, and true at once
     * when access control is ignored.
     */
    public static boolean optimisticPreauthCheck(Principal principal, boolean ignoreAccessControl, DataSources dataSources, IKVStoreReader<UserPrefsStoreId> userReader) throws IOException {
        if (ignoreAccessControl) return true;

        // This starts as an empty set, so a user with no stored preferences record has nothing
        // ignored; malformed preferences JSON becomes an IOException rather than an empty list.
        Set<String> ignoreList = new HashSet<String>();
        IUserPreferences userPrefs = null;
        KeyValuePair kvp = userReader.get(new UserPreferencesKey(principal.getName()).toString());
        if (kvp != null) {
            try {
                userPrefs = new UserPreferences(kvp.value);
                ignoreList = userPrefs.getIgnoreList();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        for (ITrsDescription trs : dataSources.getTrsDescriptionsFromStorage().values()) {
            // Matching is by exact URL string, so a URL that differs only by a trailing slash is
            // not skipped.
            if (ignoreList.contains(trs.getUrl())) continue;

            // A missing authType is null, which matches no branch and falls through to the final
            // else, so that data source passes.
            String authType = trs.getAuthProperties().get("authType"); //$NON-NLS-0$
            if ("oauth10a".equals(authType)) { //$NON-NLS-0$
                if (userReader.get(new AccessTokenKey(principal.getName(), trs.getUrl()).toString()) == null) {
                    return false;
                }
            } else if ("jts-preconfigured".equals(authType)) { //$NON-NLS-0$
                // A principal of any other type cannot carry these delegated tokens, so the check
                // fails for it.
                if (principal instanceof JtsDelegatedAuthPrincipal) {
                    if ((((JtsDelegatedAuthPrincipal) principal).getAccessToken() == null) ||
                        (((JtsDelegatedAuthPrincipal) principal).getTokenSecret() == null)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if ("jlip-sso".equals(authType) || "jlip-proxy".equals(authType)) { //$NON-NLS-0$ //$NON-NLS-1$
                if (principal instanceof JlipDelegatedAuthPrincipal) {
                    if (((JlipDelegatedAuthPrincipal) principal).getToken() == null) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else /* auth == none */ {
                // check nothing, already checked if it is in ignore list
            }
        }
        // This is also reached when no data sources are stored, so an empty configuration passes.
        return true;
    }

    /**
     * Returns true only if at least one data source currently in storage is on the user's ignore
     * list. Ignore entries for URLs that are no longer stored do not count. Returns false when
     * access control is ignored or when the user has no preferences record; unparseable
     * preferences become an IOException.
     */
    public static boolean ignoresExist(Principal principal, boolean ignoreAccessControl, DataSources dataSources, IKVStoreReader<UserPrefsStoreId> userReader) throws IOException {
        if (ignoreAccessControl) return false;

        KeyValuePair kvp = userReader.get(new UserPreferencesKey(principal.getName()).toString());
        if (kvp == null) {
            return false;
        }
        IUserPreferences user;
        try {
            user = new UserPreferences(kvp.value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        for (ITrsDescription trs : dataSources.getTrsDescriptionsFromStorage().values()) {
            if (user.isInIgnoreList(trs.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes one data source and always returns a PreauthState, except when reading or parsing the
     * user's preferences throws IOException. The steps run in this order: the access-control
     * bypass, the ignore-list check, then an auth-type-specific HEAD request. Errors while probing
     * are caught and recorded in the state rather than thrown.
     */
    @SuppressWarnings("nls")
    public static PreauthState checkPreauth(ITrsDescription         trs
                                           , HttpServletRequest      request
                                           , IHttpContextFactory     httpContextFactory
                                           , boolean                 ignoreAccessControl
                                           , int                     connectionTimeout
                                           , int                     socketTimeout
                                           , IKVStoreReader<UserPrefsStoreId> userReader
                                           , IKeyValueStore<TempStoreId> requestTokenStorage) throws IOException {

        URI trsUri = URI.create(trs.getUrl());

        PreauthState state = new PreauthState(trsUri);

        // With access control off, the state is returned before the preferences are read, with no
        // ignored, challenge or error value set.
        if (ignoreAccessControl) return state;

        Principal               principal  = request.getUserPrincipal();
        KeyValuePair kvp = userReader.get(new UserPreferencesKey(principal.getName()).toString());
        IUserPreferences userPrefs = null;
        if (kvp != null) {
            try {
                userPrefs = new UserPreferences(kvp.value);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        // trsUri.toString() returns the same string that URI.create parsed, so this compares the
        // raw data source URL against the ignore list.
        state.setIgnored((userPrefs != null) && userPrefs.isInIgnoreList(trsUri.toString()));
        if (state.isIgnored()) {
            return state;
        }

        HttpClient              httpClient = HttpClientManager.getUserHttpClient(principal);
        HttpContext             context    = httpContextFactory.createContext(principal);
        // A URL without an explicit port gives getPort() == -1, which HttpHost treats as the
        // default port for the scheme.
        HttpHost                target     = new HttpHost(trsUri.getHost(), trsUri.getPort(), trsUri.getScheme());
        // HEAD is used because only the status and headers matter to the response handlers.
        HttpRequest             checkAuthReq = new BasicHttpRequest(HttpConstants.HttpMethod.HEAD.name(), trsUri.toString(), HttpVersion.HTTP_1_1);

        checkAuthReq.setHeader("Accept", "application/rdf+xml");

        // The timeouts arrive in seconds and HttpClient expects milliseconds, so 30 becomes 30000;
        // a value of 0 means no timeout.
        HttpConnectionParams.setConnectionTimeout(checkAuthReq.getParams(), connectionTimeout * 1000);
        HttpConnectionParams.setSoTimeout(checkAuthReq.getParams(), socketTimeout * 1000);

        try {
            String  authType = trs.getAuthProperties().get("authType");

            if ("jts-preconfigured".equals(authType)) {
                // The callback URL is placed in the HTTP context before execution so that it is
                // available while this request is processed; the probe itself is judged by the
                // OAuth handler.
                context.setAttribute("lqe.request.proxyOAuthCallback"
                                    , MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PREAUTH_CALLBACK, URLEncoder.encode(trs.getUrl(), Consts.UTF_8.toString())));
                httpClient.execute(target, checkAuthReq, (new OAuth10aPreauthResponseHandler(trs, request, userReader, requestTokenStorage)), context);
            } else if ("oauth10a".equals(authType)) {
                // Without a stored token the probe is skipped: OAuthChallenge fetches a request
                // token, and its authorization URI is thrown straight into the catch below.
                if (userReader.get(new AccessTokenKey(principal.getName(), trs.getUrl()).toString()) == null) {
                    throw new PreauthUnauthorizedException((new OAuthChallenge(request, trs, requestTokenStorage)).getUri());
                }
                httpClient.execute(target, checkAuthReq, (new OAuth10aPreauthResponseHandler(trs, request, userReader, requestTokenStorage)), context);
            } else if ("jlip-sso".equals(authType) || "jlip-proxy".equals(authType)) {
                httpClient.execute(target, checkAuthReq, (new JlipPreauthResponseHandler(request)), context);
            } else /* authType == none */ {
                // nothing to check for other auth types
            }
        } catch (PreauthUnauthorizedException e) {
            // Only the challenge is set, so an unauthorized user is reported separately from an
            // error.
            state.setChallenge(e.getChallenge());
        } catch (PreauthFailureException e) {
            state.setError(true);
            state.setMessage(e.getMessage());
        } catch (Exception e) {
            state.setError(true);
            state.setMessage(e.toString());
        }


        return state;

    }
}
