package com.ibm.team.scm.common.internal;

import java.util.List;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * An entry of a workspace's flow table: the workspace or stream changes flow from or to, the
 * flow's direction flags (1 accept, 2 deliver), its description, the repository of the flow node
 * where it is another, and the components it is scoped to.
 */
public interface FlowEntry extends Helper, IFlowEntry {
	int getFlags();

	void setFlags(int value);

	String getDescription();

	void setDescription(String value);

	IWorkspaceHandle getTargetWorkspace();

	void setTargetWorkspace(IWorkspaceHandle value);

	RemoteDescriptor getRemoteDescriptor();

	void setRemoteDescriptor(RemoteDescriptor value);

	// getComponentScopes() comes from IFlowEntry: a list of IComponentHandle
}
