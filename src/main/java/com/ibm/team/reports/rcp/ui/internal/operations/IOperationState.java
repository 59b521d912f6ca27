package com.ibm.team.reports.rcp.ui.internal.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Snapshot of a finished operation: the operation, the name it was queued under and the status it
 * ended with.
 */
public interface IOperationState {

	/**
	 * The entity that will be executed
	 * @return the operation
	 */
	public Operation getOperation();
	
	/**
	 * The unique name of the operation
	 * @return the name
	 */
	public String getName();
	
	public IStatus getStatus();
	
}
