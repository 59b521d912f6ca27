package com.ibm.team.integration.lqe.lib.httpcontext.cba;

import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.security.Principal;

import org.apache.http.auth.Credentials;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * This is an HTTP context factory that support context credential based authentication.
 *
 */
public class CbaHttpContextFactory implements IHttpContextFactory {

    protected final static String CONTEXT_CBA_CREDENTIALS = "lqe.request.cba.credentials"; //$NON-NLS-1$

    private final HttpContext baseContext;

    private final ICbaCredentialsProvider credentialsProvider;



    /**
     * Create an instance of this factory with the specified
     * Credentials provider.
     * 
     * @param credentialsProvider
     * @throws IllegalArgumentException if <code>credentialsProvider</code> is null
     */
    public CbaHttpContextFactory(ICbaCredentialsProvider credentialsProvider) {
        if (credentialsProvider == null) {
            throw new IllegalArgumentException("credentialsProvider must not be null"); //$NON-NLS-1$
        }
        this.credentialsProvider = credentialsProvider;
        this.baseContext = new BasicHttpContext();
    }


    /**
     * Create an HttpContext instance based on the specified Principal.
     * <p/>
     * The returned HttpContext instance will have a {@link #CONTEXT_CBA_CREDENTIALS}
     * attribute set to the returned {@link org.apache.http.auth.Credentials} instance.
     * 
     * @param user
     * @return an HttpContext based on the Principal
     * @throws IOException
     */
    public HttpContext createContext(Principal user) throws IOException {
        // Each call gets its own child context over the shared base, so one user's credentials
        // attribute never reaches another user's context or the base.
        HttpContext context = new BasicHttpContext(this.baseContext);
        Credentials credentials = null;
        // Reference comparison on purpose: only the exact CLIENT_CREDS_USER instance skips the
        // provider lookup, and an equal but distinct Principal still gets credentials fetched.
        if (user != HttpContextConstants.CLIENT_CREDS_USER) {
            credentials = credentialsProvider.getCredentials(user);
        }
        // Set on every path, including the null from the client-credentials case.
        context.setAttribute(CONTEXT_CBA_CREDENTIALS, credentials);
        return context;
    }


}
