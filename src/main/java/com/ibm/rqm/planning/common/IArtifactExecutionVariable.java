package com.ibm.rqm.planning.common;

import com.ibm.rqm.common.IExecutionVariableHandle;
import com.ibm.rqm.common.IExecutionVariableValueHandle;

/**
 * An execution variable of the project that a test artifact uses, with the value the artifact
 * gives it, if any.
 */
public interface IArtifactExecutionVariable {

	public IExecutionVariableHandle getExecutionVariable();

	/**
	 * @return the value the artifact gives the variable, or <code>null</code>
	 */
	public IExecutionVariableValueHandle getExecutionVariableValue();
}
