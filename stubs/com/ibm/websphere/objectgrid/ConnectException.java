// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * The client could not connect to the catalog service.
 */
public class ConnectException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public ConnectException(String message) {
		super(message);
	}

	public ConnectException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectException(Throwable cause) {
		super(cause);
	}
}
