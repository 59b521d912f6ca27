/*
 * Builds a fresh HTTP context for each request, carrying a bearer token provider for the given
 * principal under CONTEXT_JSA_TOKEN. The client-credentials principal gets a provider from the
 * no-argument factory call, plus a response interceptor that checks each response. Any other
 * principal is cast to IJsaPrincipal and gets a provider for that user. Token factory failures
 * surface as IOException so they fit the interface's throws clause.
 */
package com.ibm.team.integration.lqe.lib.httpcontext.jsa;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorUtil;
import com.ibm.team.integration.auth.sdk.BearerTokenProviderFactory;
import com.ibm.team.integration.auth.sdk.IBearerTokenProvider;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class JsaHttpContextFactory implements IHttpContextFactory {
    /**
     * Attribute key under which createContext stores the bearer token provider, on both branches.
     */
    protected static final String CONTEXT_JSA_TOKEN = "lqe.request.jsa.token";

    private final HttpContext baseContext;
    private final BearerTokenProviderFactory bearerTokenProviderFactory;
    /**
     * Shared by every context this factory creates, because the interceptor writes the field of
     * the enclosing factory instance.
     */
    private boolean functionalUserNeedsUpdate = true;

    public JsaHttpContextFactory(BearerTokenProviderFactory bearerTokenProviderFactory) {
        if (bearerTokenProviderFactory == null)
            throw new IllegalArgumentException("bearerTokenProviderFactory must not be null");

        this.bearerTokenProviderFactory = bearerTokenProviderFactory;
        this.baseContext = new BasicHttpContext();
    }

    @Override
    public HttpContext createContext(final Principal principal) throws IOException {
        // Child context: attribute lookups fall back to baseContext, while attributes set here
        // stay local to this request.
        HttpContext context = new BasicHttpContext(this.baseContext);
        IBearerTokenProvider bearerTokenProvider = null;

        // Identity comparison, so only the exact constant object takes this branch.
        if (principal == HttpContextConstants.CLIENT_CREDS_USER) {
            try {
                bearerTokenProvider = this.bearerTokenProviderFactory.createBearerTokenProvider();
            } catch (AuthenticatorException e) {
                throw new IOException(e);
            }

            // Verifies responses made with the functional user's token and flags it for renewal when rejected
            context.setAttribute("lqe.response.delegatedInterceptor",
                                 new HttpResponseInterceptor() {

                public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                    try {
                        AuthenticatorUtil.verifyBearerResponse(response);
                    } catch (AuthenticatorException e) {
                        // Set before throwing, so the flag survives the rejected response.
                        functionalUserNeedsUpdate = true;
                        throw new HttpException("The functional user token appears to be invalid or expired.");
                    }
                }

            });

        } else {
            try {
                // A principal that is not an IJsaPrincipal fails this cast with ClassCastException
                // rather than IOException.
                bearerTokenProvider =
                    this.bearerTokenProviderFactory.createBearerTokenProvider((IJsaPrincipal) principal);
            } catch (AuthenticatorException e) {
                throw new IOException(e);
            }
        }

        context.setAttribute(CONTEXT_JSA_TOKEN, bearerTokenProvider);

        return context;
    }
}
