package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Base of every port tree node. Each node is bound to one workspace connection and one component,
 * and a parent link may only join nodes that share both.
 */
public abstract class AbstractPortNode {
	
	private IWorkspaceConnection fWorkspaceConnection;
	private IComponent fComponent;

	/**
	 * Neither workspace nor component may be null and must have valid item ID's.
	 */
	public AbstractPortNode(IWorkspaceConnection workspaceConnection, IComponent component) {
		Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null.");
		Assert.isNotNull(component, "IComponent component cannot be null.");
		fWorkspaceConnection = workspaceConnection;
		fComponent = component;
	}
	
	/**
	 * Get the repository connection the node is associated with.
	 */
	public ITeamRepository getRepository() {
		return fWorkspaceConnection.teamRepository();
	}
	
	
	/**
	 * Get the workspace connection.
	 */
	public IWorkspaceConnection getWorkspaceConnection() {
		return fWorkspaceConnection;
	}
	
	
	/**
	 * Get the component.
	 */
	public IComponent getComponent() {
		return fComponent;
	}
	
	
	/**
	 * Assert that a parent node assigned to the node has the same workspace and component as the node.
	 * @param parentObject - parent object that the assert method will check.
	 */
	public void assertSetParent(Object parentObject) {
		// Objects that are not port nodes, including null, skip both checks.
		if (parentObject instanceof AbstractPortNode) {
			AbstractPortNode parentNode = (AbstractPortNode) parentObject;
			// The workspace is compared with equals, but the component only by item ID, so
			// different fetched states of one component still match.
			Assert.isTrue(parentNode.getWorkspaceConnection().equals(getWorkspaceConnection()), "The workspace in the parent node is not the same");
			Assert.isTrue(parentNode.getComponent().sameItemId(getComponent()), "The component in the parent node is not the same");
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the resolved workspace's item ID rather than the connection object itself.
		result = prime
				* result
				+ ((fWorkspaceConnection == null) ? 0 : fWorkspaceConnection
						.getResolvedWorkspace().getItemId().hashCode());
		result = prime * result
				+ ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractPortNode other = (AbstractPortNode) obj;
		if (fWorkspaceConnection == null) {
			if (other.fWorkspaceConnection != null)
				return false;
		} else if (!fWorkspaceConnection.equals(other.fWorkspaceConnection))
			return false;
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.sameItemId(other.fComponent))
			return false;
		return true;
	}

}
