/*
 * Holds one operation together with its task name and the status it failed with; the values are
 * set once in the constructor and then only read through the getters.
 */
package com.ibm.team.reports.rcp.ui.internal.operations;

import org.eclipse.core.runtime.IStatus;

final class OperationState implements IOperationState {

	private Operation operation;
	private String name;
	private IStatus status;
	
	public OperationState(Operation operation, String name, IStatus status) {
		this.operation = operation;
		this.name = name;
		this.status = status;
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
