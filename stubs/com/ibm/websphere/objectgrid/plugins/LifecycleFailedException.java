// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.plugins;

/**
 * A lifecycle listener failed.
 */
public class LifecycleFailedException extends com.ibm.websphere.objectgrid.ObjectGridException {
	private static final long serialVersionUID = 1L;

	public LifecycleFailedException(String message) {
		super(message);
	}

	public LifecycleFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public LifecycleFailedException(Throwable cause) {
		super(cause);
	}
}
