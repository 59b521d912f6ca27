/*
 * Holds per-request user state for OIDC requests: the JSA principal, user id, cookies and source
 * URI context, each set once in the constructor. Cookies are exposed as an Enumeration over the
 * given list, or as null when no list was given.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class OIDCTeamServiceContextUserState implements TeamServiceContext.ITeamServiceContextUserState {

    private final IJsaPrincipal jsaPrincipal;
    private final String sourceUriContext;
    private final List<String> cookies;
    private final String userId;

    public OIDCTeamServiceContextUserState(IJsaPrincipal jsaPrincipal, String userId, List<String> cookies, String sourceUriContext) {
        this.jsaPrincipal = jsaPrincipal;
        this.sourceUriContext = sourceUriContext;
        this.cookies = cookies;
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public Enumeration<String> getCookies() {
        if (cookies != null) {
            // Each call builds a new enumeration over the stored list. A null list yields null
            // rather than an empty enumeration, so callers must check for it.
            return Collections.enumeration(cookies);
        } else {
            return null;
        }
    }

    @Override
    public String getSourceUriContext() {
        return sourceUriContext;
    }

    /**
     * Not part of the context interface, so callers need this concrete type to reach the
     * principal.
     */
    public IJsaPrincipal getJsaPrincipal() {
        return jsaPrincipal;
    }
}
