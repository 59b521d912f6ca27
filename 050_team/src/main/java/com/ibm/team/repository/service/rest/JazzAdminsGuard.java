/*
 * Decides whether a REST request may reach an admin servlet, admitting members of the JazzAdmins
 * role or users that AccessMgr allows for the servlet's class. Callers who have not logged in are
 * redirected to the identity page rather than refused. Authenticated callers without access get a
 * 403. Both refused and admitted authenticated requests are recorded through the audit service.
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
import java.security.Principal;

public class JazzAdminsGuard extends RestGuard {

	private static final String NLS_accessDenied = "JazzAdminsGuard.accessDenied";	
	private static final String NLS_auditRestMessage = "JazzAdminsGuard.auditRestMessage";	
	private static Messages messages = Messages.getMessages(JazzAdminsGuard.class);

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		try {
		    String className = req.getServlet().getClass().getSimpleName();
			
			// A null remote user means nobody has logged in yet, so the caller is sent to log in
			// with the original URI as redirectPath, and the guard returns false instead of
			// throwing.
			if (! isRequestAllowed(req)) {
				if (req.getRemoteUser() == null){
					String redirectTo = req.getRequestURI().toString();
					res.sendRedirect(req.getContextPath() + "/authenticated/identity?redirectPath=" + redirectTo);
					return false;
				} else {
					getAuditService().log(className, false, messages.getClientString(NLS_auditRestMessage), req.getMethod(), req.getRequestURI());
					throw new RestException(403, messages.getClientString(NLS_accessDenied));
				}
			} else {
				getAuditService().log(className, true, messages.getClientString(NLS_auditRestMessage), req.getMethod(), req.getRequestURI());
				return true;
			}
		} catch (IOException e) {
			// Only an IOException, such as one from sendRedirect, becomes a 500 here; the 403 and
			// any RestException from the audit lookup pass through unchanged.
			throw new RestException(500, e);
		}
	}


	public boolean isRequestAllowed(RestRequest req) {

		if (req.isUserInRole("JazzAdmins")) {
			return true;
		}
		
		Principal principal = req.getUserPrincipal();
		// A null principal skips the AccessMgr check, so a caller without the role is refused.
		if (principal != null && AccessMgr.isAccessAllowed(req.getServlet().getClass(), principal.getName())) {
			return true;
		}
		
		return false;
	}
	
	private IAuditService getAuditService() throws RestException{
		try {
			return OsgiServicesManager.INSTANCE.getServiceByClass(IAuditService.class);
		} catch (TeamServiceRegistryException e) {
			throw new RestException(500, e);
		}
	}
}
