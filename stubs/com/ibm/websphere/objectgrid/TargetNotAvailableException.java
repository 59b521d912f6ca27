// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * The partition that holds the key is not available.
 */
public class TargetNotAvailableException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public TargetNotAvailableException(String message) {
		super(message);
	}

	public TargetNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public TargetNotAvailableException(Throwable cause) {
		super(cause);
	}
}
