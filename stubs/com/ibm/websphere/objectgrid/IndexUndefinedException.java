// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * The map has no index of the given name.
 */
public class IndexUndefinedException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public IndexUndefinedException(String message) {
		super(message);
	}

	public IndexUndefinedException(String message, Throwable cause) {
		super(message, cause);
	}

	public IndexUndefinedException(Throwable cause) {
		super(cause);
	}
}
