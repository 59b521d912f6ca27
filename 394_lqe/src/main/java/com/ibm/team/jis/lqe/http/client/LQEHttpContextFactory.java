package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IAccessToken;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.jazz.delegatedauth.DelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.oauth.OAuthContextUtil;
import com.ibm.team.jis.lqe.oauth.OAuthProviderProperties;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * An Apache HttpContext factory that derives the context from LQE's DB config
 * utilities.
 */
public class LQEHttpContextFactory implements IHttpContextFactory {

    private final static String INVALID = "invalid";
    private final HttpContext baseContext;

    private final ILQEDatabaseConfiguration dbconfig;
    private final ILQEDatabaseConfiguration userprefsconfig;
    private final ICache<String, String> hashCache;
    private final ICache<String, byte[]> blobCache;

    /**
     * Create an HttpContext factory.
     */
    public LQEHttpContextFactory(Configuration config, ILQEDatabaseConfiguration dbconfig,
            ILQEDatabaseConfiguration userprefsconfig, ICache<String, String> hashCache,
            ICache<String, byte[]> blobCache) {
        this.baseContext = HttpRequestUtil.createHttpContext(config);
        this.dbconfig = dbconfig;
        this.userprefsconfig = userprefsconfig;
        this.hashCache = hashCache;
        this.blobCache = blobCache;
    }

    /**
     * Creates and returns a user-private org.apache.http.protocol.HttpContext
     * based on the specified principal.
     * 
     * @param url
     *            The resource URL to resolve.
     * @param userPrincipal
     *            The user for which to resolve the given URL.
     * 
     * @return An Apache HttpContext for the specified user.
     */
    @Override
    public HttpContext createUserHttpContext(String url, Principal userPrincipal) throws IOException {

        // This is null when no data source's domains prefix the URL. The context is then returned
        // with only the base defaults and no OAuth attributes.
        ITRSDescription trsDescription = getTrsDescriptionFromUrl(url);

        // Various values that we'll need if oauth is being used
        String oauthRewritePattern = null;
        String oauthDomains = null;

        // Bind the OAuth values to the context
        HttpContext context = new DefaultedHttpContext(new BasicHttpContext(), baseContext);

        if (trsDescription != null) {

            Map<String, String> oauthProps = trsDescription.getOAuthProperties();
            // An empty property map is treated as absent. No consumer or provider is set,
            // oauthDomains stays null and the stored-token lookup is skipped.
            if (oauthProps != null && oauthProps.size() > 0) {

                OAuthContextUtil.setOAuthConsumerProperties(context, //
                        new OAuthConsumerProperties(//
                                oauthProps.get("key"), //
                                oauthProps.get("secret")//
                        ));
                OAuthContextUtil.setOAuthProviderProperties(context, //
                        new OAuthProviderProperties(//
                                oauthProps.get("request-token-url"), //
                                oauthProps.get("user-authorization-url"), //
                                oauthProps.get("access-token-url")//
                        ));

                oauthDomains = oauthProps.get("domains");
            }

            oauthRewritePattern = trsDescription.getRewritePattern();
            if (oauthRewritePattern != null) {
                context.setAttribute("lqe.request.rewritePattern", oauthRewritePattern);
            }

            if (oauthDomains != null) {

                // Try to associate the user with the newly discovered provider
                // and to find their access token

                IAccessToken token = AccessToken.instance(userPrincipal.getName(), oauthDomains, userprefsconfig,
                        hashCache, blobCache);
                if (token != null) {
                    OAuthContextUtil.setOAuthAccessToken(context, //
                            new OAuthAccessToken(token.getToken(), token.getSecret())//
                    );
                }
            }

            // If no access token has been associated with the context yet,
            // use either the user's token obtained through delegated auth
            // or a dummy token.
            if (OAuthContextUtil.getOAuthAccessToken(context) == null) {
                if (oauthRewritePattern != null && userPrincipal instanceof DelegatedAuthPrincipal) {
                    OAuthContextUtil.setOAuthAccessToken(context, //
                            new OAuthAccessToken(((DelegatedAuthPrincipal)userPrincipal).getAccessToken() //
                                    , ((DelegatedAuthPrincipal)userPrincipal).getTokenSecret()//
                    ));
                } else {
                    OAuthContextUtil.setOAuthAccessToken(context, //
                            new OAuthAccessToken(INVALID, INVALID));
                }
            }
        }

        return context;
    }

    /**
     * Creates and returns an admin based Apache
     * org.apache.http.protocol.HttpContext.
     * 
     * @param trsUrl
     *            The web resource to resolve in context.
     * 
     * @return An Apache HttpContext for the service
     */
    @Override
    public HttpContext createAdminHttpContext(String trsUrl) throws IOException {

        // Bind the OAuth values to the context
        HttpContext context = new BasicHttpContext();

        // These props are set for the TRS to be evaluated.
        ITRSDescription trsDescription = TRSDescription.instance(trsUrl, dbconfig, hashCache, blobCache);

        Map<String, String> oauthProps = trsDescription.getOAuthProperties();
        if (oauthProps != null && oauthProps.size() > 0) {
            OAuthContextUtil.setOAuthConsumerProperties(context, //
                    new OAuthConsumerProperties(//
                            oauthProps.get("key"), //
                            oauthProps.get("secret")));
            OAuthContextUtil.setOAuthProviderProperties(context, //
                    new OAuthProviderProperties(//
                            oauthProps.get("request-token-url"), //
                            oauthProps.get("user-authorization-url"), //
                            oauthProps.get("access-token-url")));
            OAuthContextUtil.setOAuthAccessToken(context, //
                    new OAuthAccessToken("", ""));
        }

        String oauthRewritePattern = trsDescription.getRewritePattern();
        if (oauthRewritePattern != null) {
            context.setAttribute("lqe.request.rewritePattern", oauthRewritePattern);
        }

        return context;
    }

    private ITRSDescription getTrsDescriptionFromUrl(String url) throws IOException {

        DataSources sources = new DataSources(dbconfig, hashCache, blobCache);
        Set<ITRSDescription> trsDescriptors = sources.getDataSources().keySet();
        // The first descriptor whose domains match wins. With overlapping domains, the choice
        // follows the key set's iteration order.
        for (ITRSDescription trsDescriptor : trsDescriptors) {
            Map<String, String> oauthProps = trsDescriptor.getOAuthProperties();
            if (oauthProps != null && matches(oauthProps, url)) {
                return trsDescriptor;
            }
        }

        return null;
    }

    private static boolean matches(Map<String, String> oauthProps, String url) {
        String domains = oauthProps.get("domains");
        if (domains != null) {
            String[] splits = domains.split("\\s*,\\s*");
            for (String domain : splits) {
                if (url.startsWith(domain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
