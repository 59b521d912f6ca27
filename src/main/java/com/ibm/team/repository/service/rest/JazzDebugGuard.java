/*
 * Restricts a REST servlet to debug users. A user qualifies by being in the JazzDebug role, by
 * being allowed by AccessMgr for the servlet's class, or by matching the comma-separated list in
 * the com.ibm.team.repository.debug.users system property. guard audit-logs each outcome under the
 * servlet's simple class name and throws a 403 on denial. Unlike the admins guard, it never
 * redirects to login.
 */
package com.ibm.team.repository.service.rest;

import com.ibm.juno.core.utils.StringUtils;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.audit.IAuditService;
import com.ibm.team.repository.service.rest.internal.AccessMgr;

/**
 * Guard to allow access for "debug" users.
 */
public class JazzDebugGuard extends RestGuard {

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		String className = req.getServlet().getClass().getSimpleName();
		if (!isRequestAllowed(req)) {
			getAuditService().log(className, false, "method={0}, URI={1}.", req.getMethod(), req.getRequestURI());
			throw new RestException(403, messages.getClientString("JazzDebugGuard.accessDenied"));
		}
		getAuditService().log(className, true, "method={0}, URI={1}.", req.getMethod(), req.getRequestURI());
		return true;
	}
		
	public boolean isRequestAllowed(RestRequest req) {
		
		// We'll allow the user to perform the request if ANY of the following is true.
		// 1. They have the Jazz Debug role
		// 2. They have overridden the access.
		// 3. They are a valid debug user.
		
		if (req.isUserInRole("JazzDebug")) {
			return true;
		} 
		
		// The principal name is used for both the AccessMgr check and the name match in the
		// property list.
		String user = req.getUserPrincipal().getName();
		
		if (AccessMgr.isAccessAllowed(req.getServlet().getClass(), user)) {
			return true;
		}
		
		// The property is read on every check, so changing it takes effect on the next request.
		String debugUsers = System.getProperty(SP_debugUsers);
		if (!StringUtils.isEmpty(debugUsers)) {
			// Entries are trimmed, so for " user1 , JazzAdmins " both user1 and any member of the
			// JazzAdmins role pass.
			for (String s : debugUsers.split(",")) {
				s = s.trim();
				// A "*" entry admits every user who reaches this point.
				if (s.equals("*"))			{ return true; }
				// This entry names a role, not a user, and matches only when the caller is in
				// JazzAdmins.
				if (s.equals("JazzAdmins") && req.isUserInRole("JazzAdmins"))	{ return true; }
				if (s.equals(user))			{ return true; }
			}
		} 

		// An unset or empty property, or a list with no match, denies.
		return false;
	}

	private IAuditService getAuditService() throws RestException {
		try {
			return OsgiServicesManager.INSTANCE.getServiceByClass(IAuditService.class);
		} catch (TeamServiceRegistryException e) {
			throw new RestException(500, e);
		}
	}
	
	private static final String NLS_accessDenied = "JazzDebugGuard.accessDenied";
	private static final String SP_debugUsers = "com.ibm.team.repository.debug.users";
	private static Messages messages = Messages.getMessages(JazzDebugGuard.class);
}
