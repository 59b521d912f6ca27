package com.ibm.team.repository.common;

/**
 * The database ran out of a resource (space, locks, log) while doing an operation; the operation
 * may pass when it is tried again later.
 */
public class DatabaseResourceExhaustedException extends RetryableDatabaseException {

	private static final long serialVersionUID = 1L;

	private boolean couldBeTransactionLogOverflow;

	public DatabaseResourceExhaustedException(String message) {
		super(message);
	}

	public DatabaseResourceExhaustedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatabaseResourceExhaustedException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return whether the resource may have been the transaction log: the operation changed too
	 *         much for one transaction
	 */
	public boolean getCouldBeTransactionLogOverflow() {
		return couldBeTransactionLogOverflow;
	}

	public void setCouldBeTransactionLogOverflow(boolean couldBeTransactionLogOverflow) {
		this.couldBeTransactionLogOverflow = couldBeTransactionLogOverflow;
	}
}
