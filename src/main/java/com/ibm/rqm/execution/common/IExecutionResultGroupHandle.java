package com.ibm.rqm.execution.common;

/**
 * A handle of an execution result group.
 */
public interface IExecutionResultGroupHandle extends IExecutionTaskResultHandle {
}
