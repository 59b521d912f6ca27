/*
 * Restricts a REST servlet to users in the JazzAdmins role, or to users whom AccessMgr allows for
 * that servlet's class. guard asks isRequestAllowed first. If an anonymous caller fails the check,
 * the caller is redirected to the identity page and the request stops. If an authenticated caller
 * fails, the denial is audit-logged and a 403 is thrown. Allowed requests are audit-logged as
 * granted under the servlet's simple class name, with the HTTP method and URI.
 */
package com.ibm.team.repository.service.rest;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.audit.IAuditService;
import com.ibm.team.repository.service.rest.internal.AccessMgr;

import java.io.IOException;

/**
 * Guard to that restricts access to Jazz 'admins' users.
 */
public class JazzAdminsGuard extends RestGuard {

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		try { 
			String className = req.getServlet().getClass().getSimpleName();
			if (!isRequestAllowed(req)) {
				// With no remote user, the caller has not logged in yet, so it is sent to sign in
				// and then back to the same URI instead of getting a 403.
				if (req.getRemoteUser() == null) {
					String redirectTo = req.getRequestURI().toString();
					res.sendRedirect(req.getContextPath() + "/authenticated/identity?redirectPath=" + redirectTo);
					return false;
				}
				getAuditService().log(className, false, "method={0}, URI={1}.", req.getMethod(), req.getRequestURI());
				throw new RestException(403, messages.getClientString("JazzAdminsGuard.accessDenied"));
			}
			getAuditService().log(className, true, "method={0}, URI={1}.", req.getMethod(), req.getRequestURI());
			return true;
		} catch (IOException e) {
			// Only sendRedirect throws IOException here, so a failed redirect becomes a 500.
			throw new RestException(500, e);
		}
	}
	
	/**
	 * Public so subclasses can widen the rule; JazzAdminsOrDebugGuard checks the JazzDebug role
	 * before falling back to this.
	 */
	public boolean isRequestAllowed(RestRequest req) {
		
		// We'll allow the user to perform the request if ANY of the following is true.
		// 1. They have the Jazz Admin role
		// 2. They have overridden the access.
		if (req.isUserInRole("JazzAdmins")) {
			return true;
		} 
		else if (req.getUserPrincipal() != null && AccessMgr.isAccessAllowed(req.getServlet().getClass(), req.getUserPrincipal().getName())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looked up on every call; a registry failure is reported as a 500.
	 */
	private IAuditService getAuditService() throws RestException {
		try {
			return OsgiServicesManager.INSTANCE.getServiceByClass(IAuditService.class);
		} catch (TeamServiceRegistryException e) {
			throw new RestException(500, e);
		}
	}
	
	private static final String NLS_accessDenied = "JazzAdminsGuard.accessDenied";
	private static Messages messages = Messages.getMessages(JazzAdminsGuard.class);
}
