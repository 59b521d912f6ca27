// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A replica voted to roll the transaction back.
 */
public class ReplicationVotedToRollbackTransactionException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public ReplicationVotedToRollbackTransactionException(String message) {
		super(message);
	}

	public ReplicationVotedToRollbackTransactionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReplicationVotedToRollbackTransactionException(Throwable cause) {
		super(cause);
	}
}
