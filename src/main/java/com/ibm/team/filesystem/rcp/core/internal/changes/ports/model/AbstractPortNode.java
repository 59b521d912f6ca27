package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Abstract Node common to many nodes in the {@link IPortChanges} model.  Some information is common
 * through all {@link IPortChanges}.  The {@link IWorkspaceConnection} and {@link IComponent} information
 * is common through all {@link IPortChanges}, and as well implies a {@link ITeamRepository} as well.
 * 
 * 
 */
public abstract class AbstractPortNode  {
	
	/** The {@link IWorkspaceConnection} where the {@link IChangeHistory} is loaded */
	private IWorkspaceConnection fWorkspaceConnection;
	/** The {@link IComponent} where the {@link IChangeHistory} is loaded */
	private IComponent fComponent;

	
	/**
	 * Constructor.
	 * 
	 * @param workspaceConnection The {@link IWorkspaceConnection} that this {@link IChangeHistory} was loaded in.
	 * @param component The {@link IComponent} that this {@link IChangeHistory} was loaded in.
	 */
	public AbstractPortNode(IWorkspaceConnection workspaceConnection, IComponent component) {
		// Both values are required. getRepository and assertSetParent dereference them without
		// further checks.
		Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(component, "IComponent component cannot be null."); //$NON-NLS-1$
		fWorkspaceConnection = workspaceConnection;
		fComponent = component;
	}
	
	/**
	 * Returns the {@link ITeamRepository} that this {@link IChangeHistory} is loaded in.
	 * 
	 * @return The {@link ITeamRepository} where this {@link IChangeHistory} is loaded.
	 */
	public ITeamRepository getRepository() {
		// The repository is derived from the workspace connection rather than stored, so it always
		// matches that connection.
		return fWorkspaceConnection.teamRepository();
	}
	
	/**
	 * Returns the {@link IWorkspaceConnection} that the {@link IChangeHistory} was loaded in.
	 * 
	 * @return The {@link IWorkspaceConnection} that the {@link IChangeHistory} was loaded in.
	 */
	public IWorkspaceConnection getWorkspaceConnection() {
		return fWorkspaceConnection;
	}
	
	/**
	 * Return the {@link IComponent} that the {@link IChangeHistory} was loaded in.
	 * 
	 * @return The {@link IComponent} that the {@link IChangeHistory} was loaded in.
	 */
	public IComponent getComponent() {
		return fComponent;
	}
	
	/**
	 * Check that the AbstractPortNode contains the same workspace and component as the parent object, if and only 
	 * if the parent object is also an AbstractPortNode.  The AbstractPortNode implies both an {@link ITeamRepository} 
	 * and a {@link IComponent} which are being set through the {@link IWorkspaceConnection}
	 * 
	 * @param parentObject The parent object that must contain the same repository information if it is an instanceof
	 * AbstractPortNode
	 */
	public void assertSetParent(Object parentObject) {
		// Null and non-port parents pass without any check. Only port-node parents must share the
		// workspace and component.
		if (parentObject instanceof AbstractPortNode) {
			AbstractPortNode parentNode = (AbstractPortNode) parentObject;
			Assert.isTrue(parentNode.getWorkspaceConnection().equals(getWorkspaceConnection()), "The workspace in the parent node is not the same"); //$NON-NLS-1$
			// Components are matched by item id rather than by object identity, so two handles to
			// the same component pass.
			Assert.isTrue(parentNode.getComponent().sameItemId(getComponent()), "The component in the parent node is not the same"); //$NON-NLS-1$
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((fWorkspaceConnection == null) ? 0 : fWorkspaceConnection.getResolvedWorkspace().getItemId()
						.hashCode());
		result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This is an exact class comparison. Nodes of different subclasses are never equal, even
		// with the same workspace and component.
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
