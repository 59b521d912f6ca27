// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

/**
 * The user has not the authority the request needs.
 */
public class AS400SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public AS400SecurityException(String message) {
		super(message);
	}

	public AS400SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
