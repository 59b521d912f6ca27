// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

/**
 * The system refused a request, with its message.
 */
public class AS400Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public AS400Exception(String message) {
		super(message);
	}

	public AS400Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
