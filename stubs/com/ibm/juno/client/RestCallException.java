// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

import java.net.URI;

/**
 * A REST call failed: it could not be sent, or the server answered with a status of 400 or more.
 */
public class RestCallException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int responseCode;
	private final String responseMessage;

	public RestCallException(Throwable cause) {
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
		this.responseCode = 0;
		this.responseMessage = null;
	}

	public RestCallException(int responseCode, String reason, String responseMessage, String method, URI uri) {
		super("HTTP " + method + " " + uri + " failed with status " + responseCode + (reason == null ? "" : " " + reason)
				+ (responseMessage == null || responseMessage.isEmpty() ? "" : ": " + responseMessage));
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
	}

	/** The HTTP status, or 0 if the call could not be sent. */
	public int getResponseCode() {
		return responseCode;
	}

	/** The body of the error response, or null. */
	public String getResponseMessage() {
		return responseMessage;
	}
}
