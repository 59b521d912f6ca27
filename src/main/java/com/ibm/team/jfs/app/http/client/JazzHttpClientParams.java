package com.ibm.team.jfs.app.http.client;

import org.apache.http.params.HttpParams;

/**
 * The parameters of {@link JazzHttpClient}, kept in the client's (or a request's) {@link HttpParams}.
 */
public final class JazzHttpClientParams {

	/**
	 * Whether the client keeps responses in its HTTP cache and answers later requests from it
	 * (a Boolean; off when absent).
	 */
	public static final String HTTP_CACHING_ENABLED = "com.ibm.team.jfs.app.http.client.httpCachingEnabled"; //$NON-NLS-1$

	private JazzHttpClientParams() {
		// static methods only
	}

	/**
	 * Turns the HTTP cache of the client that owns params on or off; null removes the setting
	 * (off).
	 */
	public static void setHttpCachingEnabled(HttpParams params, Boolean enabled) {
		if (params == null) {
			throw new IllegalArgumentException("HTTP parameters may not be null"); //$NON-NLS-1$
		}
		if (enabled == null) {
			params.removeParameter(HTTP_CACHING_ENABLED);
		} else {
			params.setParameter(HTTP_CACHING_ENABLED, enabled);
		}
	}

	/**
	 * @return whether params turn the HTTP cache on
	 */
	public static boolean isHttpCachingEnabled(HttpParams params) {
		if (params == null) {
			throw new IllegalArgumentException("HTTP parameters may not be null"); //$NON-NLS-1$
		}
		Object value = params.getParameter(HTTP_CACHING_ENABLED);
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}
}
