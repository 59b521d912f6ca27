/*
 * Matches only requests whose Content-Type is exactly application/x-www-form-urlencoded, ignoring
 * case; a null type or one with parameters fails.
 */
package com.ibm.team.repository.service.rest;

import com.ibm.juno.server.RestMatcher;
import com.ibm.juno.server.RestRequest;

public class WwwFormUrlEncodedMatcher extends RestMatcher {
	
	public boolean matches(RestRequest req) {
		return "application/x-www-form-urlencoded".equalsIgnoreCase(req.getContentType());
	}
	
}
