// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.parser;

import com.ibm.juno.core.FormattedException;

/**
 * Input could not be parsed, or not into the wanted type.
 */
public class ParseException extends FormattedException {
	private static final long serialVersionUID = 1L;

	public ParseException(String message, Object... args) {
		super(message, args);
	}

	public ParseException(Throwable cause) {
		super(cause, cause == null ? null : cause.getLocalizedMessage());
	}
}
