package com.ibm.rqm.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an execution variable value.
 */
public interface IExecutionVariableValueHandle extends IItemHandle {
}
