// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * The grid is not available.
 */
public class AvailabilityException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public AvailabilityException(String message) {
		super(message);
	}

	public AvailabilityException(String message, Throwable cause) {
		super(message, cause);
	}

	public AvailabilityException(Throwable cause) {
		super(cause);
	}
}
