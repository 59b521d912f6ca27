package com.ibm.team.repository.service.rest;

import com.ibm.juno.server.RestMatcher;
import com.ibm.juno.server.RestRequest;

/**
 * Only invokes servlets when Accept header contains <js>"soap"</js>, such as <js>"text/xml+soap"</js> or <js>"text/json+soap"</js>
 */
public class SoapRequestMatcher extends RestMatcher {

	@Override /* RestMatcher */
	public boolean matches(RestRequest req) {
		String accept = req.getHeader("Accept");
		if (accept != null && accept.contains("soap"))
			return true;
		return false;
	}
}
