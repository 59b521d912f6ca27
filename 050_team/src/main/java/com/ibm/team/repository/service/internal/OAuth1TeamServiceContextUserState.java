/*
 * Holds the identity behind a request that carries an OAuth access token: user id, role set,
 * cookies, source URI context and the token itself, all fixed at construction. The role set and
 * cookie list are kept exactly as passed, not copied, and either may be null.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

public class OAuth1TeamServiceContextUserState implements TeamServiceContext.ITeamServiceContextUserState {
	
	private final String userId;
	private final Set<String> roles;
	private final List<String> cookies;
	private final String sourceUriContext;
	private final OAuthAccessToken accessToken;
	
	public OAuth1TeamServiceContextUserState(
			String userId,
			Set<String> roles,
			List<String> cookies,
			String sourceUriContext,
			OAuthAccessToken accessToken) {
		this.sourceUriContext = sourceUriContext;
		this.cookies = cookies;
		this.userId = userId;
		this.roles = roles;
		this.accessToken = accessToken;
	}
	
	@Override
	public Enumeration<String> getCookies() {
		// With no cookie list this returns null, not an empty enumeration, so callers must check.
		if (cookies != null) {
			return Collections.enumeration(cookies);
		}
		return null;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getSourceUriContext() {
		return sourceUriContext;
	}

	public OAuthAccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public boolean isUserInRole(String role) {
		// A null role set answers false for every role instead of throwing.
		return (roles == null) ? false : roles.contains(role);
	}
	
}
