package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an execution request.
 */
public interface IExecutionRequestHandle extends IItemHandle {
}
