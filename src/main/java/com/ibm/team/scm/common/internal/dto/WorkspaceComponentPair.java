package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * A component as it stands in one workspace or stream.
 */
public interface WorkspaceComponentPair extends Virtual {
	IWorkspaceHandle getWorkspace();

	void setWorkspace(IWorkspaceHandle value);

	IComponentHandle getComponent();

	void setComponent(IComponentHandle value);
}
