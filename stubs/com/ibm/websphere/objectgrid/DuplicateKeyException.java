// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * An insert found the key already in the map.
 */
public class DuplicateKeyException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public DuplicateKeyException(String message) {
		super(message);
	}

	public DuplicateKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicateKeyException(Throwable cause) {
		super(cause);
	}
}
