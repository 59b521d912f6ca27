package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IWorkspace;

/**
 * A workspace or stream as stored.
 */
public interface Workspace extends Auditable, WorkspaceHandle, IWorkspace {
}
