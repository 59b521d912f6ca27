package com.ibm.rqm.execution.common;

/**
 * A handle of an execution result.
 */
public interface IExecutionResultHandle extends IExecutionTaskResultHandle {
}
