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
 * A very simple container to wrap the backing domain model change set source of
 * a pending port.
 */
public class PendingPortNode extends AbstractPortNode implements IModelAccessor, IAdaptable {

	/**
	 * Parent for this node
	 */
	private PendingPortsContainerNode fParentNode;

	/**
	 * The domain model change set source node that this node represents
	 */
	private IChangeSetSource fPortSource;

	/**
	 * The domain model change set for this node, if provided
	 */
	private IChangeSet fSourceChangeSet;

	/**
	 * Create a new PendingPortNode for the provided IChangeSetSource
	 *
	 * @param workspaceConnection
	 *            The workspace in which the change set source information for
	 *            this node can be found.
	 * @param component
	 *            The component to which this node's information is related
	 * @param portSource
	 *            The domain model change set source node that this node
	 *            represents
	 * @param sourceChangeSet
	 *            The domain model change set for this node
	 */
	public PendingPortNode(IWorkspaceConnection workspaceConnection,
			IComponent component, IChangeSetSource portSource,
			IChangeSet sourceChangeSet) {
		// Chaining first makes the null check on portSource run before portSource.getChangeSet()
		// is called below.
		this(workspaceConnection, component, portSource);
		Assert.isNotNull(sourceChangeSet, "IChangeSet sourceChangeSet cannot be null."); //$NON-NLS-1$
		// sameItemId compares item identity, not state, so a different state of the same change
		// set is accepted.
		Assert
				.isTrue(
						portSource.getChangeSet().sameItemId(sourceChangeSet),
						"IChangeSetSource portSource must represent the same item as IChangeSet sourceChangeSet"); //$NON-NLS-1$
		fSourceChangeSet = sourceChangeSet;
	}

	/**
	 * Create a new PendingPortNode for the provided IChangeSetSource
	 *
	 * @param workspaceConnection
	 *            The workspace in which the change set source information for
	 *            this node can be found.
	 * @param component
	 *            The component to which this node's information is related
	 * @param portSource
	 *            The domain model change set source node that this node
	 *            represents
	 */
	public PendingPortNode(IWorkspaceConnection workspaceConnection,
			IComponent component, IChangeSetSource portSource) {
		super(workspaceConnection, component);
		Assert.isNotNull(portSource, "IChangeSetSource portSource cannot be null."); //$NON-NLS-1$
		fPortSource = portSource;
	}

	/**
	 * Get the domain model change set source that represents the pending port
	 * represented by this node.
	 *
	 * @return the domain model change set source that represents the pending
	 *         port represented by this node
	 */
	public IChangeSetSource getPortSource() {
		return fPortSource;
	}

	/**
	 * Get the source change set that this pending port represents
	 * 
	 * @return the source change set that this pending port represents
	 */
	public IChangeSet getSourceChangeSet() {
		return fSourceChangeSet;
	}

	/**
	 * Get the parent for this node
	 *
	 * @return this node's parent
	 */
	public PendingPortsContainerNode getParentNode() {
		return fParentNode;
	}

	/**
	 * Set the parent for this node
	 *
	 * @param parentNode
	 *            this node's parent
	 */
	public void setParentNode(PendingPortsContainerNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// Nodes built without a source change set return null for both of these types instead of
		// falling through to the adapter manager.
		if (adapter == IChangeSet.class) {
			return fSourceChangeSet;
		}
		if (adapter == IItemHandle.class) {
			return fSourceChangeSet;
		}
		// The null guard makes an absent adapter manager yield null rather than a
		// NullPointerException.
		IAdapterManager adapterManager = Platform.getAdapterManager();
		if (adapterManager != null) {
			return adapterManager.getAdapter(this, adapter);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.IModelAccessor#getModelInstance()
	 */
	public Object getModelInstance() {
		// This is null when the node was built with the three-argument constructor.
		return fSourceChangeSet;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Only the item id is hashed, which matches equals comparing through sameItemId. Nodes for
		// different states of one change set therefore hash and compare equal.
		int result = super.hashCode();
		result = prime * result
				+ ((fSourceChangeSet == null) ? 0 : fSourceChangeSet.getItemId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class comparison keeps a subclass instance from equalling this class, so equals
		// stays symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PendingPortNode other = (PendingPortNode) obj;
		if (fSourceChangeSet == null) {
			if (other.fSourceChangeSet != null) {
				return false;
			}
		} else if (!fSourceChangeSet.sameItemId(other.fSourceChangeSet)) {
			return false;
		}
		return true;
	}

}
