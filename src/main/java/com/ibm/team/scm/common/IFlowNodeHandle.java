package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a node that changes flow to and from: a workspace or stream, here or in another
 * repository.
 */
public interface IFlowNodeHandle extends IAuditableHandle {
}
