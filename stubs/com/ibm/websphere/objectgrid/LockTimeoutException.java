// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A lock could not be had in time.
 */
public class LockTimeoutException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public LockTimeoutException(String message) {
		super(message);
	}

	public LockTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockTimeoutException(Throwable cause) {
		super(cause);
	}
}
