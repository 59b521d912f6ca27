package com.ibm.es.nuvo.crawler.web.error;

/**
 * A failure of the web crawler.
 */
public class WCException extends Exception {

	private static final long serialVersionUID = 1L;

	public WCException(String message) {
		super(message);
	}

	public WCException(String message, Throwable cause) {
		super(message, cause);
	}
}
