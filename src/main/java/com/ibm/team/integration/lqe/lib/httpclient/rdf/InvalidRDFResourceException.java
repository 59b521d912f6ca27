package com.ibm.team.integration.lqe.lib.httpclient.rdf;

import org.apache.http.client.ClientProtocolException;

/**
 * A response whose body is not the RDF that was asked for: it is missing or can't be parsed.
 */
public class InvalidRDFResourceException extends ClientProtocolException {

	private static final long serialVersionUID = 1L;

	public InvalidRDFResourceException(String message) {
		super(message);
	}

	public InvalidRDFResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
