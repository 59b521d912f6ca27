package com.ibm.team.jfs.app.util.oauth;

/**
 * An OSGi service that decides which cookies of a request may be sent on to another URI.
 */
public interface ICookieFilter {

	/**
	 * @param uri the URI the request is sent on to
	 * @param cookie the value of one <code>Cookie</code> header of the original request
	 * @return the cookie header value to send to <code>uri</code>, or <code>null</code> when none
	 *     of it may be sent
	 */
	public String filter(String uri, String cookie);
}
