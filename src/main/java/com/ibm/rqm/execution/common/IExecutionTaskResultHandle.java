package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of an execution task result.
 */
public interface IExecutionTaskResultHandle extends IAuditableHandle {
}
