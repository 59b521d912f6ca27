package com.ibm.es.nuvo.crawler.web.error;

/**
 * A failure of the web crawler that has no more particular type: the message says what failed
 * and the cause why.
 */
public class GenericException extends WCException {

	private static final long serialVersionUID = 1L;

	public GenericException(String message, Throwable cause) {
		super(message, cause);
	}
}
