// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A grid service is not available.
 */
public class UnavailableServiceException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public UnavailableServiceException(String message) {
		super(message);
	}

	public UnavailableServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnavailableServiceException(Throwable cause) {
		super(cause);
	}
}
