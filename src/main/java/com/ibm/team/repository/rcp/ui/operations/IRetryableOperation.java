package com.ibm.team.repository.rcp.ui.operations;

/**
 * An interface for {@link Operation operations} that may be retried.
 */
public interface IRetryableOperation {
	/**
	 * Tells whether or not this operation may be retried after completion.
	 * 
	 * @return <code>true</code> if this operation may be retried.
	 */
	public boolean canRetry();
}
