package com.ibm.team.jis.lqe.jazz.delegatedauth;

import com.ibm.team.jis.lqe.oauth.OAuthHelper;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.configuration.Configuration;

/**
 * Wrapper for Servlet Request to provide {@link Principal} for Delegated Authentication.
 */
public class DelegatedAuthRequestWrapper extends HttpServletRequestWrapper {

    /**
     * The principal that will be the current user principal.
     */
    private DelegatedAuthPrincipal principal = null;

    /**
     * Create a new DelegatedAuthRequestWrapper instance wrapping the specified request.
     * @param oauthPrincipal the Delegated Authentication Principal, must not be null.
     * @param request HTTP servlet request to wrap, must not be null.
     * @param config configuration passed to the principal
     */
    public DelegatedAuthRequestWrapper(OAuthHelper.OAuthPrincipal oauthPrincipal,
            HttpServletRequest request, Configuration config) {
        super(request);
        if(request == null)
            throw new IllegalArgumentException("oauthPrincipal must not be null");
        // The principal is built once here, and getUserPrincipal always returns it. It never falls
        // back to the principal of the wrapped request, so it is non-null whenever construction
        // succeeded.
        principal = new DelegatedAuthPrincipal(oauthPrincipal, config);
    }

    /**
     * Return the {@link Principal} that has been authenticated for this request,
     * or <code>null</code> if there is no user principal.
     *
     */
    @Override
    public Principal getUserPrincipal() {
        return principal;
    }

}
