package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
/**
 * A handle to a context of change: a workspace or stream.
 */
public interface IContextHandle extends IAuditableHandle {
}
