// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * The transaction ran longer than its timeout.
 */
public class TransactionTimeoutException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public TransactionTimeoutException(String message) {
		super(message);
	}

	public TransactionTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransactionTimeoutException(Throwable cause) {
		super(cause);
	}
}
