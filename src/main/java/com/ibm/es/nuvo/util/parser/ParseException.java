package com.ibm.es.nuvo.util.parser;

import com.ibm.es.nuvo.common.ExtendedException;

/**
 * An XML document could not be read into its objects.
 */
public class ParseException extends ExtendedException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
