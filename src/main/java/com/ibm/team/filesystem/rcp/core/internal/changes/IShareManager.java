package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

public interface IShareManager {
	
	
	
	
	/**
	 * @return the list of shares
	 */
	public List getShares();
	
	/**
	 * @return the list of shared components
	 */
	public List getSharedComponents();
	
	/**
	 * @return the list of shared workspaces
	 */
	public List getSharedWorkspaces();
	
	/**
	 * Shares involving the given component.
	 */
	public List getShares(IComponentHandle component);
	/**
	 * Shares belonging to the given local workspace.
	 */
	public List getShares(IWorkspaceConnection local);

	public List getSharedComponents(IWorkspaceConnection local);
	
}
