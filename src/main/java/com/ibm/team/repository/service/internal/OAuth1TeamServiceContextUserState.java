/*
 * Holds per-request user state for OAuth 1 requests: the user id, cookies, source URI context and
 * access token, each set once in the constructor. Cookies are exposed as an Enumeration over the
 * given list, or as null when no list was given.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class OAuth1TeamServiceContextUserState implements TeamServiceContext.ITeamServiceContextUserState {

    private final List<String> cookies;
    private final String userId;
    private final String sourceUriContext;
    private final OAuthAccessToken accessToken;

    public OAuth1TeamServiceContextUserState(String userId, List<String> cookies, String sourceUriContext, OAuthAccessToken accessToken) {
        this.sourceUriContext = sourceUriContext;
        this.cookies = cookies;
        this.userId = userId;
        this.accessToken = accessToken;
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
    public String getUserId() {
        return userId;
    }

    @Override
    public String getSourceUriContext() {
        return sourceUriContext;
    }

    /**
     * Not part of the context interface, so callers need this concrete type to reach the token.
     */
    public OAuthAccessToken getAccessToken() {
        return accessToken;
    }
}
