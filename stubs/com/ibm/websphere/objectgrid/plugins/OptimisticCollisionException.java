// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.plugins;

/**
 * An entry changed under an optimistic update.
 */
public class OptimisticCollisionException extends com.ibm.websphere.objectgrid.ObjectGridException {
	private static final long serialVersionUID = 1L;

	public OptimisticCollisionException(String message) {
		super(message);
	}

	public OptimisticCollisionException(String message, Throwable cause) {
		super(message, cause);
	}

	public OptimisticCollisionException(Throwable cause) {
		super(cause);
	}
}
