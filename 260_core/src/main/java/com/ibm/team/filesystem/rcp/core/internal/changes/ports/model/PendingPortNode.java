package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetSource;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Node for a pending port, identified by workspace, component and the source change set's item ID.
 */
public class PendingPortNode extends AbstractPortNode implements IModelAccessor, IAdaptable {
	
	private PendingPortsContainerNode fParentNode;
	private IChangeSetSource fPortSource;
	private IChangeSet fSourceChangeSet;

	/**
	 * Requires a workspace connection, component, IChangeSetSource portSource and IChangeSet sourceChangeSet.
	 * The sourceChangeSet must represent the same item as the change set of the portSource.
	 */
	public PendingPortNode(IWorkspaceConnection workspaceConnection, IComponent component, IChangeSetSource portSource, IChangeSet sourceChangeSet) {
		// Delegating first runs the portSource null check before portSource is dereferenced below.
		this(workspaceConnection, component, portSource);
		Assert.isNotNull(sourceChangeSet, "IChangeSet sourceChangeSet cannot be null.");
		// Compares item IDs only, so sourceChangeSet may be a different state of the port source's
		// change set.
		Assert.isTrue(portSource.getChangeSet().sameItemId(sourceChangeSet), "IChangeSetSource portSource must represent the same item as IChangeSet sourceChangeSet");
		fSourceChangeSet = sourceChangeSet;
	}
	
	/**
	 * Leaves fSourceChangeSet null. getAdapter and getModelInstance then return null for change
	 * set requests, and such nodes equal each other whatever their port source.
	 */
	public PendingPortNode(IWorkspaceConnection workspaceConnection, IComponent component, IChangeSetSource portSource) {
		super(workspaceConnection, component);
		Assert.isNotNull(portSource, "IChangeSetSource portSource cannot be null.");
		fPortSource = portSource;
	}
	
	
	/**
	 * Get the IChangeSetSource source - the source of the pending port.
	 * @return IChangeSetSource
	 */
	public IChangeSetSource getPortSource() {
		return fPortSource;
	}
	
	
	/**
	 * Get the source of the pending change set, which is null if the node was created without one.
	 * @return IChangeSet or NULL.
	 */
	public IChangeSet getSourceChangeSet() {
		return fSourceChangeSet;
	}
	
	
	/**
	 * Get the parent PendingPortsContainerNode node.
	 * @return PendingPortsContainerNode or NULL
	 */
	public PendingPortsContainerNode getParentNode() {
		return fParentNode;
	}
	
	
	/**
	 * Set the parent node as a PendingPortsContainerNode. The workspace and component ID's must match that of the child node.
	 * @param parentNode - the parent node
	 */
	public void setParentNode(PendingPortsContainerNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Unlike CurrentPortNode, other adapter types still go to the platform adapter manager
		// when no source change set is set.
		if (adapter==IChangeSet.class) {
			return fSourceChangeSet;
		} else if (adapter==IItemHandle.class) {
			return fSourceChangeSet;
		} else {
			IAdapterManager adapterManager=Platform.getAdapterManager();
			if (adapterManager!=null){
				return adapterManager.getAdapter(this, adapter);
			}
		}
		return null;		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.IModelAccessor#getModelInstance()
	 */
	public Object getModelInstance() {
		return fSourceChangeSet;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The port source is not part of hash or equality; only the source change set's item ID
		// is.
		result = prime
				* result
				+ ((fSourceChangeSet == null) ? 0 : fSourceChangeSet.getItemId()
						.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PendingPortNode other = (PendingPortNode) obj;
		if (fSourceChangeSet == null) {
			if (other.fSourceChangeSet != null)
				return false;
		} else if (!fSourceChangeSet.sameItemId(other.fSourceChangeSet))
			return false;
		return true;
	}

}
