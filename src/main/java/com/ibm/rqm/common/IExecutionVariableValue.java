package com.ibm.rqm.common;

import com.ibm.team.repository.common.IAuditable;

/**
 * A value that a project offers for one of its execution variables.
 */
public interface IExecutionVariableValue extends IExecutionVariableValueHandle, IAuditable {

	/**
	 * @return the execution variable the value is for
	 */
	public IExecutionVariableHandle getExecutionVariable();

	public String getName();

	/**
	 * @return the id of the value in the addresses of the integration services
	 */
	public String getExternalId();

	public boolean isArchived();
}
