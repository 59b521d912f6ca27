package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * The handle of a workspace or stream.
 */
public interface WorkspaceHandle extends AuditableHandle, IWorkspaceHandle {
}
