/*
 * Holds a delegated identity whose name, roles, token and expiry are fixed at construction and
 * returned unchanged; only the user URI and mail differ, being a constant "#" and null.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.jis.lqe.auth.inbound.AbstractExtendedPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;

import java.io.IOException;

public class JlipDelegatedAuthPrincipal extends AbstractExtendedPrincipal implements IExtendedPrincipal {

	private final String name;
	private final String[] roles;
	private final String token;
	private final Long expires;
	
	public JlipDelegatedAuthPrincipal(String name, String[] roles, String token, Long expires) {
		this.name = name;
		this.roles = roles;
		this.token = token;
		// Expiry is a boxed Long, so it may be null; no check on any field is made here.
		this.expires = expires;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getRoles() {
		return roles;
	}

	@Override
	public String getUserUri() throws IOException {
		return "#";
	}

	@Override
	public String getUserName() throws IOException {
		return name;
	}

	@Override
	public String getUserMail() throws IOException {
		return null;
	}
	
	public String getToken() {
		return token;
	}

	public Long getTokenExpiration() {
		return expires;
	}

}
