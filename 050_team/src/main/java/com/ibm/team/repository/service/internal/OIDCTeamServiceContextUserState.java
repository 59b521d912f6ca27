/*
 * Holds user state backed by an IJsaPrincipal, with user id, cookies and source URI context fixed
 * at construction. Role checks go to the principal rather than to a stored role set.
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

	public OIDCTeamServiceContextUserState(
			IJsaPrincipal jsaPrincipal,
			String userId,
			List<String> cookies,
			String sourceUriContext) {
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
		// With no cookie list this returns null, not an empty enumeration, so callers must check
		// before iterating.
		if (cookies != null) {
			return Collections.enumeration(cookies);
		}
		return null;
	}

	@Override
	public String getSourceUriContext() {
		return sourceUriContext;
	}

	public IJsaPrincipal getJsaPrincipal() {
		return jsaPrincipal;
	}

	@Override
	public boolean isUserInRole(String role) {
		// A null principal means the user holds no role at all.
		return (jsaPrincipal == null) ? false : jsaPrincipal.isUserInRole(role);
	}
	
}
