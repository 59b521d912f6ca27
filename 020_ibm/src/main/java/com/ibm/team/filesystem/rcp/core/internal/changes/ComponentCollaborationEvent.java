/*
 * An event that reports a change to one component's collaboration within a workspace. It is raised
 * with an ActiveWorkspaceManager as its source and carries the fixed type name
 * "componentCollaboration" together with the workspace, component and connection.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.repository.client.util.Event;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

public class ComponentCollaborationEvent extends Event implements IComponentCollaborationEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-visible fields, set once by the constructor and read through the getters.
	 */
	IWorkspaceHandle workspace;
	IComponentHandle component;
	IConnection collaboration;
	
	ComponentCollaborationEvent(ActiveWorkspaceManager eventSource, IWorkspaceHandle workspace, IComponentHandle component, IConnection collaboration) {
		super(eventSource, "componentCollaboration"); //$NON-NLS-1$
		this.workspace = workspace;
		this.component = component;
		this.collaboration = collaboration;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.IComponentCollaborationEvent#getWorkspace()
	 */
	@Override
	public IWorkspaceHandle getWorkspace() {
		return workspace;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.IComponentCollaborationEvent#getComponent()
	 */
	@Override
	public IComponentHandle getComponent() {
		return component;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.IComponentCollaborationEvent#getCollaboration()
	 */
	@Override
	public IContextHandle getCollaboration() {
		// Exposes only the connection's context handle, not the connection. An event built with a
		// null collaboration throws NullPointerException here.
		return collaboration.getContextHandle();
	}
}
