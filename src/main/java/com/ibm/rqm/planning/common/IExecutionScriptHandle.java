package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of an execution script.
 */
public interface IExecutionScriptHandle extends IAuditableHandle {
}
