package com.ibm.team.repository.service;

import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;

/**
 * Allows a request only for users in the JazzAdmins role.
 */
@Deprecated
public class AdminGuard extends RestGuard {

	/**
	 * A user is allowed to execute the request if they are in the JazzAdmins role.
	 */
	public boolean isRequestAllowed(RestRequest req) {
		// Only this role is checked; membership in any other role does not allow the request.
		return req.isUserInRole("JazzAdmins");
	}
}
