package com.ibm.team.jfs.app.util.jpimapping;

/**
 * The mapping of a URI to its new form could not be read or written.
 */
public class JPIMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public JPIMappingException(String message) {
		super(message);
	}

	public JPIMappingException(Throwable cause) {
		super(cause);
	}
}
