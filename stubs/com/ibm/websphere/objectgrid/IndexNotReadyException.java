// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * An index is not ready for use yet.
 */
public class IndexNotReadyException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public IndexNotReadyException(String message) {
		super(message);
	}

	public IndexNotReadyException(String message, Throwable cause) {
		super(message, cause);
	}

	public IndexNotReadyException(Throwable cause) {
		super(cause);
	}
}
