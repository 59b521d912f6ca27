/*
 * Builds a per-principal HttpContext carrying what OAuthHttpRequestInterceptor needs to sign
 * requests: a copy of the consumer key and secret, and an access token. Each context is a child of
 * one shared base context, which holds only the optional rewrite pattern. Tokens come from the
 * provider, except for the client-credentials principal, which gets a fixed token.
 */
package com.ibm.team.integration.lqe.lib.httpcontext.oauth;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthAccessToken;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class OAuthHttpContextFactory implements IHttpContextFactory {

    /**
     * Attribute keys shared with OAuthHttpRequestInterceptor in this package, which reads them
     * back in process.
     */
    protected static final String CONTEXT_OAUTH_TOKEN             = "lqe.request.oauth.token"; //$NON-NLS-1$
    protected static final String CONTEXT_OAUTH_CONSUMER_PROPS    = "lqe.request.oauth.consumerProperties"; //$NON-NLS-1$

    /**
     * Fixed token stored for HttpContextConstants.CLIENT_CREDS_USER in place of asking the
     * provider.
     */
    private static final IAccessToken CLIENT_CREDS_TOKEN          = new OAuthAccessToken("", ""); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Stored when the provider returns null, so the context still holds a token and the
     * interceptor signs the request instead of skipping it.
     */
    private static final IAccessToken INVALID_TOKEN               = new OAuthAccessToken("invalid", "invalid"); //$NON-NLS-1$ //$NON-NLS-2$

    private final HttpContext                baseContext;
    private final OAuthConsumerProperties    consumerProps;
    private final IOAuthAccessTokenProvider  tokenProvider;

    public OAuthHttpContextFactory(OAuthConsumerProperties consumerProps, IOAuthAccessTokenProvider tokenProvider, String rewritePattern) {
        this.consumerProps = consumerProps;
        this.tokenProvider = tokenProvider;

        this.baseContext = new BasicHttpContext();
        // Left unset when null, so contexts then have no rewrite-pattern attribute.
        if (rewritePattern != null) {
            baseContext.setAttribute("lqe.request.rewritePattern", rewritePattern); //$NON-NLS-1$
        }
    }

    @Override
    public HttpContext createContext(Principal principal) throws IOException {
        // Lookups that miss in the new context fall back to baseContext, so the rewrite pattern is
        // shared without being copied.
        HttpContext context = new BasicHttpContext(baseContext);
        context.setAttribute(CONTEXT_OAUTH_CONSUMER_PROPS, new OAuthConsumerProperties(consumerProps.consumerKey, consumerProps.consumerSecret));

        // Identity comparison: only that exact constant instance matches, not a principal that is
        // merely equal to it.
        if (principal == HttpContextConstants.CLIENT_CREDS_USER) {
            context.setAttribute(OAuthHttpContextFactory.CONTEXT_OAUTH_TOKEN, CLIENT_CREDS_TOKEN);
        }
        else {
            IAccessToken token = this.tokenProvider.getToken(principal);
            context.setAttribute(OAuthHttpContextFactory.CONTEXT_OAUTH_TOKEN, (token != null) ? token : INVALID_TOKEN);
        }

        return context;
    }

}
