package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of an execution element.
 */
public interface IExecutionElement2Handle extends IAuditableHandle {
}
