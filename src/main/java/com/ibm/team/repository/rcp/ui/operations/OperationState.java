package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Stores information tracking the content and state of an operation.
 */
final class OperationState implements IOperationState {
	private Operation operation;
	private String name;
	/**
	 * Nothing here changes it after construction, so it always holds the initial status. The
	 * operation field may be null.
	 */
	private IStatus status;

	/**
	 * Constructs a basic operation state object, based on the specified values.
	 * 
	 * @param next
	 *            The operation.
	 * @param nextName
	 *            The name of the operation.
	 * @param initialStatus
	 *            The operation's status.
	 */
	public OperationState(Operation next, String nextName, IStatus initialStatus) {
		this.operation= next;
		this.name= nextName;
		this.status= initialStatus;
	}

	public Operation getOperation() {
		return operation;
	}

	public String getName() {
		return name;
	}

	public IStatus getStatus() {
		return status;
	}
}
