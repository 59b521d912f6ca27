package com.ibm.team.jis.lqe.auth.outbound;

import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.JtsDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.auth.oauth10a.AbstractOAuthConsumer;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthRequestToken;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.IUserPreferences;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.UserPreferences;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * Helper class to simplify  Preauth callback redirect handling.
 */
public class PreauthHelper {

    /**
     * The verification callback path to use when redirecting back to LQE
     * after Preauth
     */
    public static final String PREAUTH_CALLBACK = "/preauth-callback"; //$NON-NLS-1$

    /**
     * Routine determine whether all TRSes need authorization or not.
     *
     * @param principal
     * @return True if it is certain that TRS's do not need authorization.
     * @throws IOException
     */
    public static boolean optimisticPreauthCheck(final Principal principal,
            final Configuration config, final ILQEDatabaseConfiguration dbconfig,
            final ILQEDatabaseConfiguration userprefconfig,
            final ICache<String, String> hashCache,
            final ICache<String, byte[]> blobCache) throws IOException {

        //If ACL is disabled for the server, immediately return
        if (config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)) {
            return true;
        }

        IUserPreferences user = UserPreferences.instance(principal.getName(), userprefconfig, hashCache, blobCache);
        DataSources configs = new DataSources(dbconfig, hashCache, blobCache);

        for (ITRSDescription trs : configs.getDataSources().keySet()) {

            if (user.isInIgnoreList(trs.getUrl())) {
                continue;
            }

            String authType = trs.getAuthProperties().get("auth-type");

            if ("oauth10a".equals(authType)) {
                AccessToken accessToken = AccessToken.instance(principal.getName(), trs.getUrl(), userprefconfig, hashCache, blobCache);

                if (accessToken == null) {
                    return false;
                }

            } else if ("jts-preconfigured".equals(authType)) {

                if ( !(principal instanceof JtsDelegatedAuthPrincipal)) {
                    return false;
                }

                if (((JtsDelegatedAuthPrincipal) principal).getAccessToken() == null ||
                        ((JtsDelegatedAuthPrincipal) principal).getTokenSecret() == null) {
                    return false;
                }

            } else if ("jlip-sso".equals(authType) ||
                    "jlip-proxy".equals(authType)) {

                if ( !(principal instanceof JlipDelegatedAuthPrincipal)) {
                    return false;
                }

                if (((JlipDelegatedAuthPrincipal) principal).getToken() == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Routine to determine whether the given user has ignored any TRSes or not.
     *
     * @param principal
     * @return True if the given user has ignored any TRSes.
     * @throws IOException
     */
    public static boolean ignoresExist(final Principal principal,
            final Configuration config, final ILQEDatabaseConfiguration dbconfig,
            final ILQEDatabaseConfiguration userprefconfig,
            final ICache<String, String> hashCache,
            final ICache<String, byte[]> blobCache) throws IOException {

        //If ACL is disabled for the server, immediately return
        if (config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)) {
            return false;
        }

        IUserPreferences user = UserPreferences.instance(principal.getName(), userprefconfig, hashCache, blobCache);
        DataSources configs = new DataSources(dbconfig, hashCache, blobCache);

        for (ITRSDescription trs : configs.getDataSources().keySet()) {

            if (user.isInIgnoreList(trs.getUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether this trs is authorized or not. If it is not, prepare
     * a PreauthState instance containing the authorization challenge.
     *
     * @param trs Trs to check for authorization.
     * @param request The request of the caller for this operation.
     *
     * @return A PreauthState instance containing information regarding the state of the trs and the
     *         authorization state.
     *
     * @throws IOException
     */
    public static PreauthState checkPreauth( final ITRSDescription trs,
            final HttpServletRequest request,
            final IHttpContextFactory httpContextFactory,
            final Configuration config,
            final ILQEDatabaseConfiguration userprefconfig,
            final ILQEDatabaseConfiguration requestTokenStorage,
            final ICache<String, String> hashCache,
            final ICache<String, byte[]> blobCache) throws IOException {

        URI trsUri = URI.create(trs.getUrl());
        PreauthState state = new PreauthState(trsUri);

        if (config == null) {
            throw new IllegalArgumentException("config must not be null"); //$NON-NLS-1$
        }

        //If ACL is disabled for the server, immediately return
        if (config.getBoolean("lqe.quadFilter.ignoreAccessControl", false)) {
            return state;
        }

        final Principal principal = request.getUserPrincipal();

        IUserPreferences user = UserPreferences.instance(principal.getName(), userprefconfig, hashCache, blobCache);

        //Check if TRS is ignored based on this user's preferences
        state.setIgnored(user.isInIgnoreList(trsUri.toString()));

        if ( !state.isIgnored()) {
            HttpClient httpClient = HttpClientManager.getUserHttpClient(principal);
            HttpContext context = httpContextFactory.createContext(trs.getUrl(), principal);
            HttpHost target = new HttpHost(trsUri.getHost(), trsUri.getPort(), trsUri.getScheme());

            HttpRequest checkAuthReq = new BasicHttpRequest(HttpConstants.HttpMethod.HEAD.name(), trsUri.toString(), HttpVersion.HTTP_1_1);
            checkAuthReq.setHeader("Accept", "application/rdf+xml");

            //Make sure these lines are after the definition of checkAuthReq or the timeout will not be taken into consideration.
            HttpConnectionParams.setConnectionTimeout(checkAuthReq.getParams(), config.getInt("lqe.http.preauthConnectionTimeoutSeconds") * 1000);
            HttpConnectionParams.setSoTimeout(checkAuthReq.getParams(), config.getInt("lqe.http.preauthSocketTimeoutSeconds") * 1000);

            try {
                String authType = trs.getAuthProperties().get("auth-type");

                if ("jts-preconfigured".equals(authType)) {

                    //Callback URL that brings the user back to this application after authorization.
                    context.setAttribute("lqe.request.proxyOAuthCallback", MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PreauthHelper.PREAUTH_CALLBACK, URLEncoder.encode(trs.getUrl(), "UTF-8")));

                    httpClient.execute(target, checkAuthReq,
                            new OAuth10aPreauthResponseHandler(trs, request, userprefconfig, requestTokenStorage, hashCache, blobCache),
                            context);

                } else if ("oauth10a".equals(authType)) {

                    AccessToken accessToken = AccessToken.instance(principal.getName(), trs.getUrl(), userprefconfig, hashCache, blobCache);
                    if (accessToken == null) {
                        throw new PreauthUnauthorizedException(new OAuthChallenge(request, trs, requestTokenStorage).getUri());
                    } 

                    httpClient.execute(target, checkAuthReq,
                            new OAuth10aPreauthResponseHandler(trs, request, userprefconfig, requestTokenStorage, hashCache, blobCache),
                            context);

                } else if ("jlip-sso".equals(authType) ||
                        "jlip-proxy".equals(authType)) {

                    httpClient.execute(target, checkAuthReq,
                            new JlipPreauthResponseHandler(request),
                            context);
                }

            } catch (PreauthUnauthorizedException e) {

                state.setChallenge(e.getChallenge());
            } catch (PreauthFailureException e) {

                state.setError(true);
                state.setMessage(e.getMessage());
            } catch (Exception e) {

                state.setError(true);
                state.setMessage(e.toString());
            }
        }

        return state;
    }

    /**
     * Delegating class that is used to generate a new OAuth challenge.
     */
    private static class OAuthChallenge extends AbstractOAuthConsumer {

        private HttpServletRequest request;
        private ITRSDescription trs;
        private ILQEDatabaseConfiguration requestTokenStorage;

        public OAuthChallenge(final HttpServletRequest request, final ITRSDescription trs, final ILQEDatabaseConfiguration requestTokenStorage) {
            this.request = request;
            this.trs = trs;
            this.requestTokenStorage = requestTokenStorage;
        }

        public URI getUri() throws ClientProtocolException, IOException, URISyntaxException {

            String callback = MessageFormat.format("{0}{1}?trs={2}", HttpRequestUtil.getAppRootUrl(request), PreauthHelper.PREAUTH_CALLBACK, URLEncoder.encode(trs.getUrl(), "UTF-8"));

            final Map<String, String> props = trs.getAuthProperties();
            OAuthRequestToken token = getNewRequestTokenFromProvider(new OAuthProviderProperties(props.get("oauth-request-token-url"),props.get("oauth-user-authorization-url"),props.get("oauth-access-token-url")),new OAuthConsumerProperties(props.get("oauth-consumer-key"),props.get("oauth-consumer-secret")), callback);

            //Store oauth request token for later verification
            requestTokenStorage.setProperty(token.token, token.secret);

            return URI.create(MessageFormat.format(props.get("oauth-user-authorization-url") + "?oauth_token={0}", URLEncoder.encode(token.token, "UTF-8"))); //$NON-NLS-1$
        }
    }
}
