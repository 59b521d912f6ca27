package com.ibm.team.repository.service.rest;

import com.ibm.juno.server.RestRequest;

/**
 * Servlet guard designed to allow access to either JazzAdmin or JazzDebug.
 */
public class JazzAdminsOrDebugGuard extends JazzAdminsGuard {

	@Override
	public boolean isRequestAllowed(RestRequest req) {
		
		if (req.isUserInRole("JazzDebug")) { 
			return true; 
		} else {
			return super.isRequestAllowed(req);
		}
	}
}
