package com.ibm.rqm.common;

import com.ibm.team.repository.common.IAuditable;

/**
 * An execution variable of a project: a name that the texts of test steps use, replaced by a
 * value when tests run.
 */
public interface IExecutionVariable extends IExecutionVariableHandle, IAuditable {

	public String getName();

	/**
	 * @return the id of the variable in the addresses of the integration services
	 */
	public String getExternalId();

	public boolean isArchived();
}
