package com.ibm.team.jfs.app.http.util;

/**
 * Names of HTTP methods and headers, and header values, that the application framework uses.
 * Applications extend it with their own constants.
 */
public class HttpConstants {

	/** The HTTP methods. */
	public enum HttpMethod {
		GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, CONNECT;

		/**
		 * @param method a method name, in any case
		 * @return the method of that name, or null for a method that is not one of these
		 */
		public static HttpMethod fromString(String method) {
			if (method == null) {
				return null;
			}
			for (HttpMethod m : values()) {
				if (m.name().equalsIgnoreCase(method.trim())) {
					return m;
				}
			}
			return null;
		}
	}

	public static final String ACCEPT = "Accept"; //$NON-NLS-1$
	public static final String ACCEPT_ENCODING = "Accept-Encoding"; //$NON-NLS-1$
	public static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	public static final String ACCEPT_VALUE_ATOM = "application/atom+xml"; //$NON-NLS-1$

	protected HttpConstants() {
		// constants only; subclasses add their own
	}
}
