// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * An update or lock found no entry for the key.
 */
public class KeyNotFoundException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public KeyNotFoundException(String message) {
		super(message);
	}

	public KeyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyNotFoundException(Throwable cause) {
		super(cause);
	}
}
