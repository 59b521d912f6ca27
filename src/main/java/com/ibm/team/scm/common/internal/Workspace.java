package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.scm.common.IWorkspace;

/**
 * A workspace or stream as stored.
 */
public interface Workspace extends Auditable, WorkspaceHandle, IWorkspace {

	/**
	 * @return the accept and deliver flows the workspace currently uses and uses by default, or
	 *         <code>null</code> if it has none
	 */
	CurrentFlows getCurrentFlows();
}
