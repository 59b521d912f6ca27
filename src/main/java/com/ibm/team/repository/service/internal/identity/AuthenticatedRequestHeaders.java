package com.ibm.team.repository.service.internal.identity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.message.BasicHeader;

/**
 * Maintain the set of headers that must be propagated to loopback requests 
 * in order to preserve the authenticated session. 
 */
public class AuthenticatedRequestHeaders {
	private final static String COOKIE_HEADER = "Cookie";
	
	private List<Header> headers = new ArrayList<Header>();

	/**
	 * Get a copy of the authenticated headers (cookies, Authorization and identity assertion).
	 * @return The authenticated request header information for this request.
	 */
	public static AuthenticatedRequestHeaders getInfo(HttpServletRequest request) {
		AuthenticatedRequestHeaders info = new AuthenticatedRequestHeaders();
		
		Enumeration<String> headers = request.getHeaders(COOKIE_HEADER);
		while (headers.hasMoreElements()) {
			info.addHeader(COOKIE_HEADER, headers.nextElement());
		}

		headers = request.getHeaders("Authorization");
		while (headers.hasMoreElements()) {
			info.addHeader("Authorization", headers.nextElement());
		}
		
		String identityAssertion = request.getHeader("X-com-ibm-team-userid");
		if (identityAssertion != null) {
			info.addHeader("X-com-ibm-team-userid", identityAssertion);
		}

		return info;
	}

	private AuthenticatedRequestHeaders() {
	}
	
	void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}
	
	/**
	 * Take the set of authenticated headers from the client's request and 
	 * stuff them into the outgoing loopback request.
	 * @param message The loopback to which to add the authenticated request headers.
	 */
	public void addInfoToMessage(HttpMessage message) {
		for (Header header : headers) {
			message.addHeader(header);
		}
	}
}
