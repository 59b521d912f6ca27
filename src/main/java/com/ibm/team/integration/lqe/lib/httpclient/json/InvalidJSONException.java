package com.ibm.team.integration.lqe.lib.httpclient.json;

/**
 * A response whose body is not the JSON that was asked for: the HTTP client library's name for
 * the query engine's {@link com.ibm.team.jis.lqe.http.client.InvalidJSONException}.
 */
public class InvalidJSONException extends com.ibm.team.jis.lqe.http.client.InvalidJSONException {

	private static final long serialVersionUID = 1L;

	public InvalidJSONException(String message) {
		super(message);
	}

	public InvalidJSONException(Throwable cause) {
		super(cause);
	}
}
