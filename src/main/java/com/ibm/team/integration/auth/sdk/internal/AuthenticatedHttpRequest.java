package com.ibm.team.integration.auth.sdk.internal;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

/**
 * A request on which the authenticator has signed in a user: the user is its principal, remote
 * user and roles.
 */
public class AuthenticatedHttpRequest extends HttpServletRequestWrapper {

	private final IJsaPrincipal principal;

	public AuthenticatedHttpRequest(HttpServletRequest request, IJsaPrincipal principal) {
		super(request);
		this.principal = principal;
	}

	@Override
	public Principal getUserPrincipal() {
		return principal;
	}

	@Override
	public String getRemoteUser() {
		return principal.getUserId();
	}

	@Override
	public boolean isUserInRole(String role) {
		return principal.isUserInRole(role);
	}
}
