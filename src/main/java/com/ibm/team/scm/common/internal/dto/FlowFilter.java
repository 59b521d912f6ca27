package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * A filter on flows: the workspace or stream a flow must reach, and the kind of flow (the flags
 * of a flow entry).
 */
public interface FlowFilter extends Virtual {
	IWorkspaceHandle getTarget();

	void setTarget(IWorkspaceHandle value);

	int getFlowKind();

	void setFlowKind(int value);
}
