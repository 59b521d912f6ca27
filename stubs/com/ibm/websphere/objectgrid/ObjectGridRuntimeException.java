// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A grid operation failed, unchecked.
 */
public class ObjectGridRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ObjectGridRuntimeException(String message) {
		super(message);
	}

	public ObjectGridRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectGridRuntimeException(Throwable cause) {
		super(cause);
	}
}
