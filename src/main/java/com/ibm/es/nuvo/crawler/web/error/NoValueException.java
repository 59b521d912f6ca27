package com.ibm.es.nuvo.crawler.web.error;

/**
 * Something the web crawler needs has no value.
 */
public class NoValueException extends WCException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name what has no value
	 */
	public NoValueException(String name) {
		super("No value: " + name); //$NON-NLS-1$
	}
}
