// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A grid operation failed.
 */
public class ObjectGridException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectGridException(String message) {
		super(message);
	}

	public ObjectGridException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectGridException(Throwable cause) {
		super(cause);
	}
}
