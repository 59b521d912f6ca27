package com.ibm.team.integration.core.common.http;

/**
 * Names of the HTTP protocol.
 */
public final class HttpConstants {

	private HttpConstants() {
	}

	/**
	 * The HTTP request methods; {@link #name()} is the method's name as sent in a request.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
