/*
 * Represents a unit of work that runs against an execution context and reports failure by throwing
 * TaskException.
 */
package com.ibm.team.lpa.automation;

public interface ITask {
	void run(IExecutionContext context) throws TaskException;
}
