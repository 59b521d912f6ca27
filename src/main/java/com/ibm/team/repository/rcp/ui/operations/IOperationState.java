package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Contains meta-data about an {@link Operation} that is in the process of being run.
 */
public interface IOperationState {
	/**
	 * Retrieves the current status of the operation.
	 * 
	 * @return IStatus representing the current state of the operation
	 */
	public IStatus getStatus();

	/**
	 * Retrieves the Operation of this operation state.
	 * 
	 * @return the Operation associated with this operation state, or <code>null</code>
	 *         if this operation state does not have an operation.
	 */
	public Operation getOperation();

	/**
	 * Retrieves the name of this operation state.
	 * 
	 * @return the task name of this operation state.
	 */
	public String getName();
}
