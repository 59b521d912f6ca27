/*
 * Wraps a request so getUserPrincipal returns the given principal, even when it is null, instead
 * of the container's; all other calls go to the wrapped request.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class InboundAuthRequestWrapper extends HttpServletRequestWrapper {

	private IExtendedPrincipal principal = null;

	public InboundAuthRequestWrapper(IExtendedPrincipal principal, HttpServletRequest request) {
		super(request);
		this.principal = principal;
	}

	@Override
	public Principal getUserPrincipal() {
		return principal;
	}

}
