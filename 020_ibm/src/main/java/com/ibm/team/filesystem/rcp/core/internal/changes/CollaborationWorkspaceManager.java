/*
 * Caches, per workspace, the incoming and outgoing collaborations of that workspace and of each of
 * its components, and lets callers read or replace them. Every accessor and setter except
 * getCachedWorkspaceCollaborationContext goes through internalGetCollaboration. That method holds
 * the map's lock while it looks up the entry and, on a miss, calls the static load to build one
 * from the workspace connection's current flow descriptors. Setters then act on the cached
 * WorkspaceCollaboration object held in the map. Progress is split with SubMonitor so that each
 * step takes its share of the caller's monitor.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Manages the incoming and outgoing collaborations of workspaces and
 * their per component collaborations.
 * 
 * The collaboration of a workspace is loaded once and then cached.
 */
class CollaborationWorkspaceManager {

	/**
	 * Keyed by the workspace handle's item id, not by the handle object. The map is also the lock
	 * for every lookup and fill.
	 */
	private final Map<UUID, WorkspaceCollaboration> workspaceCollaborations; // Map IWorkspaceHandle itemId -> WorkspaceCollaboration

	CollaborationWorkspaceManager() {
		this.workspaceCollaborations = new HashMap<UUID, WorkspaceCollaboration>();
	}
	
	/**
	 * Loads on first use, then returns the cached entry. The one unit of work goes to the lookup.
	 */
	public WorkspaceCollaboration getWorkspaceCollaborationContext(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		return internalGetCollaboration(activeWorkspace, progress.newChild(1));
	}
	
	/**
	 * Never loads: returns null when no earlier call has filled the entry for this workspace.
	 */
	public WorkspaceCollaboration getCachedWorkspaceCollaborationContext(IWorkspaceHandle activeWorkspace) {
		synchronized (workspaceCollaborations) {
			return workspaceCollaborations.get(activeWorkspace.getItemId());
		}
	}
	
	/**
	 * Lookup and load run under the same lock, so two threads asking for the same uncached
	 * workspace trigger only one load. The cost is that a slow load blocks every other caller,
	 * even callers for other workspaces. If load throws, nothing is stored, so the next call tries
	 * again.
	 */
	private WorkspaceCollaboration internalGetCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized (workspaceCollaborations) {
			WorkspaceCollaboration c = workspaceCollaborations.get(activeWorkspace.getItemId());
			if (c == null) {
				c = load(activeWorkspace, monitor);
				workspaceCollaborations.put(activeWorkspace.getItemId(), c);
			}
			return c;
		}
	}
	
	/**
	 * Loads the incoming and outgoing collaborations of the workspace and of its components.
	 * Where no collaboration is set, the workspace itself is used.
	 */
	public static WorkspaceCollaboration load(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		// The whole single unit of progress is spent getting the connection; the descriptor reads
		// below report no progress.
		IWorkspaceConnection connection = getWorkspaceConnection(workspace, progress.newChild(1));
		
		ConnectionDescriptor incomingDesc = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(connection);
		ConnectionFacade incomingFacade;
		// With no incoming flow set, the facade wraps the open workspace connection itself. A set
		// descriptor is instead resolved through ConnectionFacade, with phantom repository
		// resolution as ModelUtil allows.
		if (incomingDesc == null) {
			// there is no incoming collaboration on this workspace
			incomingDesc = new ConnectionDescriptor(connection.teamRepository().getId(), connection.teamRepository().getRepositoryURI(), connection.getContextHandle());
			incomingFacade = new ConnectionFacade(connection);
		} else {
			incomingFacade = new ConnectionFacade(incomingDesc, ModelUtil.phantomRepositoryResolutionAllowed);
		}
		ConnectionDescriptor outgoingDesc = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(connection);
		ConnectionFacade outgoingFacade;
		// Same fallback as for incoming: with no outgoing flow set, the workspace connection
		// itself is used.
		if (outgoingDesc == null) {
			// there is no outgoing collaboration on this workspace
			outgoingDesc = new ConnectionDescriptor(connection.teamRepository().getId(), connection.teamRepository().getRepositoryURI(), connection.getContextHandle());
			outgoingFacade = new ConnectionFacade(connection);
		} else {
			outgoingFacade = new ConnectionFacade(outgoingDesc, ModelUtil.phantomRepositoryResolutionAllowed);
		}
		WorkspaceCollaboration result = new WorkspaceCollaboration(incomingFacade, outgoingFacade);
		
		// Components with no flow of their own get no entry here; only a non-null descriptor is
		// recorded. The raw Iterator needs each element cast to IComponentHandle.
		for (Iterator i = connection.getComponents().iterator(); i.hasNext();) {
			IComponentHandle component = (IComponentHandle) i.next();
			ConnectionDescriptor componentCollaborationDescriptor = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(connection, component);
			if (componentCollaborationDescriptor != null) {
				ConnectionFacade componentCollaboration = new ConnectionFacade(componentCollaborationDescriptor, ModelUtil.phantomRepositoryResolutionAllowed);
				result.setIncomingComponentCollaboration(component, componentCollaboration);
			}
			componentCollaborationDescriptor = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(connection, component);
			if (componentCollaborationDescriptor != null) {
				ConnectionFacade componentCollaboration = new ConnectionFacade(componentCollaborationDescriptor, ModelUtil.phantomRepositoryResolutionAllowed);
				result.setOutgoingComponentCollaboration(component, componentCollaboration);
			}
		}
		
		return result;
	}

	/**
	 * The cast assumes the handle resolves to a workspace connection; any other connection kind
	 * fails with ClassCastException.
	 */
	private static IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {		
		return (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(workspace, monitor);
	}
	
	// get the incoming and outgoing collaboration of a single component
	public WorkspaceCollaboration getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
		// Builds a new WorkspaceCollaboration whose workspace-level pair is this component's pair,
		// so callers can treat the component like a workspace. The result is not stored in the
		// map.
		WorkspaceCollaboration compCollab = new WorkspaceCollaboration(c.getIncomingCollaboration(component), c.getOutgoingCollaboration(component));
		return compCollab;
	}
	
	public ConnectionFacade getComponentIncomingCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
		return c.getIncomingCollaboration(component);
	}
	
	public ConnectionFacade getComponentOutgoingCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
		return c.getOutgoingCollaboration(component);
	}
	
	// Set the incoming collaboration of the workspace. If value is null, 
	// then the workspace itself is used
	public IConnection setWorkspaceIncomingCollaboration(IWorkspaceHandle activeWorkspace, IConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		// Three units: one to resolve a null argument, one for the lookup, one for the reset. When
		// the argument is not null the first unit is never used, and done() in finally consumes
		// what is left.
		final SubMonitor progress = SubMonitor.convert(monitor, 3);

		// A null argument is replaced by the workspace's own connection, which sets the flow back
		// to the workspace itself.
		if (collaboration == null) {
			collaboration = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
		}
		try {
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			// Returns whatever resetIncomingCollaboration returns for the cached entry.
			return c.resetIncomingCollaboration(collaboration, progress.newChild(1));
		} finally {
			progress.done();
		}
	}

	// Set the outgoing collaboration of the workspace. If value is null, 
	// then the workspace itself is used
	public IConnection setWorkspaceOutgoingCollaboration(IWorkspaceHandle activeWorkspace, IConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		// Mirrors the incoming setter: three units, null replaced by the workspace's own
		// connection, and done() in finally.
		final SubMonitor progress = SubMonitor.convert(monitor, 3);
		
		if (collaboration == null) {
			collaboration = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
		}
		try {
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			return c.resetOutgoingCollaboration(collaboration, progress.newChild(1));
		} finally {
			progress.done();
		}
	}

	// Set the incoming and outgoing collaboration of the workspace. A null value
	// means the workspace itself is used
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IConnection incomingCollaboration, IConnection outgoingCollaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 2);
		
		// Incoming is set first; if it throws, the outgoing collaboration is left unchanged.
		setWorkspaceIncomingCollaboration(activeWorkspace, incomingCollaboration, progress.newChild(1));
		setWorkspaceOutgoingCollaboration(activeWorkspace, outgoingCollaboration, progress.newChild(1));
	}

	/**
	 * A single baseline connection serves as both incoming and outgoing; unlike the IConnection
	 * overload, there is no null substitution.
	 */
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 3);

		try {
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			c.resetIncomingCollaboration(collaboration, progress.newChild(1));
			c.resetOutgoingCollaboration(collaboration, progress.newChild(1));
		} finally {
			progress.done();
		}
	}

	// Set the incoming collaboration for components
	public void setComponentIncomingCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		// One unit, used by the lookup. The loop writes only to the cached entry, and an empty
		// collection leaves it unchanged.
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		try {
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			for (IComponentHandle component : components) {
				c.setIncomingComponentCollaboration(component, collaboration);
			}
		} finally {
			progress.done();
		}
	}

	// Set the outgoing collaboration for components
	public void setComponentOutgoingCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		// Outgoing counterpart of the method above, with the same single unit and loop.
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		
		try {
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			for (IComponentHandle component : components) {
				c.setOutgoingComponentCollaboration(component, collaboration);
			}
		} finally {
			progress.done();
		}
	}

	// Set the incoming and outgoing collaboration for a component
	public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IBaselineConnection collaboration, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 1);

		try {
			// The component's incoming and outgoing are both set to the same baseline, incoming
			// first.
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			c.setIncomingComponentCollaboration(component, collaboration);
			c.setOutgoingComponentCollaboration(component, collaboration);
		} finally {
			progress.done();
		}
	}
}
