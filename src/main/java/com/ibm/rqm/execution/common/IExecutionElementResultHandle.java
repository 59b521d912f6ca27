package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an execution element result.
 */
public interface IExecutionElementResultHandle extends IItemHandle {
}
