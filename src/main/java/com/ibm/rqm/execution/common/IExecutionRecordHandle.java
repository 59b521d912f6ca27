package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of an execution record.
 */
public interface IExecutionRecordHandle extends IAuditableHandle {
}
