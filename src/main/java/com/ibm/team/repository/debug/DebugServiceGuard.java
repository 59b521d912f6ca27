package com.ibm.team.repository.debug;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;

import java.io.IOException;

/**
 * Guards REST calls based on whether debug services are enabled.
 *
 * <p>
 * Debug services can only be accessed if all of the following are true:
 * <ul class='spaced-list'>
 * 	<li>The system property <js>"com.ibm.team.repository.debug.disabled"</js> is not set.
 * 	<li>The user is an administrator or is in the <jsf>JazzDebug</jsf> role.
 * </ul>
 * Unauthenticated users are redirected to the identity page.
 */
public class DebugServiceGuard extends RestGuard {

	private static final String NLS_accessDeniedNotEnabled = "DebugServiceGuard.accessDeniedNotEnabled";
	private static final String NLS_accessDeniedNotAdmin = "DebugServiceGuard.accessDeniedNotAdmin";

	/**
	 * This is read once per guard instance and is true only when the property equals "true",
	 * ignoring case.
	 */
	private boolean disabled = Boolean.getBoolean("com.ibm.team.repository.debug.disabled");

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		try {
			// This is checked first, so when debug is disabled even admins and JazzDebug users get
			// a 403.
			if (disabled)
				throw new RestException(403, req.getMessage(NLS_accessDeniedNotEnabled));
			if (hasProperRole(req))
				return true;
			// A remote user means an authenticated caller without the role, so they get a 403.
			// Anonymous callers fall through to the login redirect.
			if (req.getRemoteUser() != null)
				throw new RestException(403, req.getMessage(NLS_accessDeniedNotAdmin));
			String redirectTo = req.getRequestURI().toString();
			// The original URI is passed along so the identity page can send the user back after
			// login.
			res.sendRedirect(req.getContextPath() + "/authenticated/identity?redirectPath=" + redirectTo);
			return false;
		} catch (IOException e) {
			// A redirect that fails to write becomes a 500.
			throw new RestException(500, e);
		}
	}

	/**
	 * Returns <jk>true</jk> if this request is allowed access to debug services.
	 */
	public boolean isRequestAllowed(RestRequest req) {
		if (hasProperRole(req) && ! disabled)
			return true;
		return false;
	}

	private boolean hasProperRole(RestRequest req) {
		if (req.isUserInRole("JazzAdmins") || req.isUserInRole("JazzDebug"))
			return true;
		return false;
	}
}
