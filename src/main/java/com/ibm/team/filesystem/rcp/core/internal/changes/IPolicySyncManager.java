package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

/**
 * Manages which workspaces supply incoming changes and how components map to their collaborations.
 */
public interface IPolicySyncManager {
	
	
	
	public void getComponentSyncModel();
	
	/**
	 * Pins the given workspace to be a source of incoming changes
	 * @param workspace
	 */
	public void addPinnedLocalWorkspace(IWorkspaceConnection workspace);
	
	/**
	 * Un-pins the given workspace
	 * @param workspace
	 */
	public void removePinnedLocalWorkspace(IWorkspaceConnection workspace);
	
	/**
	 * @return the list of local pinned <code>IWorkspaceConnection</code>s
	 */
	public List getPinnedLocalWorkspaces();
	
	/**
	 * @return the list of local <code>IWorkspaceConnection</code>s
	 */
	public List getLocalWorkspaces();
	
	/**
	 * @return the list of shared local <code>IWorkspaceConnection</code>s
	 */
	public List getSharedLocalWorkspaces();
	
	/**
	 * @return the list of remote <code>IWorkspaceConnection</code>s
	 */
	public List getRemoteWorkspaces();
	
	/**
	 * Redirects incoming traffic for a component to the given workspace
	 * @param info
	 * @param collaboration
	 */
	public void redirectCollaboration(ComponentSyncInfo info, IWorkspaceConnection collaboration);
	
	/**
	 * Redirects all incoming traffic to the given workspace
	 * @param local The primary local workspace
	 * @param collaboration The collaboration workspace
	 */
	public void redirectCollaboration(IWorkspaceConnection local, IWorkspaceConnection collaboration);
	
	/**
	 * @param component
	 * @param local
	 * @return the default source for incoming changes for a given local workspace and component
	 */
	public IWorkspaceConnection defaultCollaboration(IComponentHandle component, IWorkspaceConnection local);
	
	/**
	 * @param component
	 * @param local
	 * @return the list of component shares
	 */
	public List findComponentSyncInfo(IComponentHandle component, IWorkspaceConnection local, IWorkspaceConnection collaboration);
	
	/**
	 * @return the list of component shares
	 */
	public List getComponentSyncInfo();
	
	/**
	 * Updates this manager
	 */
	public void update();
	
	/**
	 * Builds the component sync infos for one local workspace against one collaboration workspace.
	 */
	public List create(IWorkspaceConnection local, IWorkspaceConnection collaboration);
	
}
