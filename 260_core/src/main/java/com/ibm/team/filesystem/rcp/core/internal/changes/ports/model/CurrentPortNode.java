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
 * Node for a port in progress. It exposes its source change set to adapters and model accessors
 * when one was given.
 */
public class CurrentPortNode extends AbstractPortNode implements IModelAccessor, IAdaptable {
	
	
	private IChangeSet fTargetChangeSet;
	private IChangeSetSource fSource;
	private IChangeSet fSourceChangeSet;
	private CurrentPortContainerNode fParentNode;
	private PortChangesContainerNode fChildPortChanges;



	/**
	 * Requires a workspace connection, component, IChangeSetSource source and PortChangesContainerNode portChanges.
	 * The IChangeSet sourceChangeSet is nullable.
	 */
	public CurrentPortNode(IWorkspaceConnection workspace, IComponent component, IChangeSet targetChangeSet,
			IChangeSetSource source, IChangeSet sourceChangeSet, PortChangesContainerNode portChanges) {
		super(workspace, component);
		Assert.isNotNull(source, "IChangeSetSource source cannot be null.");
		Assert.isNotNull(portChanges, "PortChangesContainerNode portChanges cannot be null.");
		// targetChangeSet is not checked and may be null.
		fTargetChangeSet = targetChangeSet;
		fSource = source;
		fSourceChangeSet = sourceChangeSet;
		fChildPortChanges = portChanges;
		// The new node becomes the parent of portChanges, so portChanges must share this node's
		// workspace and component or the parent assert throws.
		fChildPortChanges.setParentNode(this);
	}
	
	/**
	 * Get the Target IChangeSet the port source "ports-to"
	 */
	public IChangeSet getPortTargetChangeSet() {
		return fTargetChangeSet;
	}
	
	
	/**
	 * Get the IChangeSetSource source used for the port (Contains the source change set, etc).
	 * @return IChangeSetSource
	 */
	public IChangeSetSource getSource() {
		return fSource;
	}
	
	
	/**
	 * Get the source of the port changes, which is an IChangeSet.
	 */
	public IChangeSet getPortSourceChangeSet() {
		return fSourceChangeSet;
	}
	
	
	
	/**
	 * Get the parent CurrentPortContainerNode node.
	 * @return CurrentPortContainerNode or NULL
	 */
	public CurrentPortContainerNode getParentNode() {
		return fParentNode;
	}
	
	
	/**
	 * Set the parent node as a CurrentPortContainerNode. The workspace and component ID's must match that of the child node.
	 * @param parentNode - the parent node
	 */
	public void setParentNode(CurrentPortContainerNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}
	
	
	/**
	 * Get the PortChangesContainerNode that is a child of the port contained in the source change set.
	 */
	public PortChangesContainerNode getPortChanges() {
		return fChildPortChanges;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Without a source change set, every request returns null, including adapter types the
		// platform adapter manager could otherwise supply.
		if (fSourceChangeSet != null) {
			if (adapter == IChangeSet.class) {
				return fSourceChangeSet;
			} else if (adapter == IItemHandle.class) {
				return fSourceChangeSet;
			} else {
				IAdapterManager adapterManager=Platform.getAdapterManager();
				if (adapterManager!=null){
					// Falls back to adapters registered with the platform for this node's class.
					return adapterManager.getAdapter(this, adapter);
				}
			}
		}
		return null;		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.IModelAccessor#getModelInstance()
	 */
	public Object getModelInstance() {
		if (fSourceChangeSet != null) {
			return fSourceChangeSet;
		}
		return null;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// fSource is asserted non-null, so its source ID can be read directly. Hash and equals use
		// the source ID, not the target or source change sets.
		result = prime * result + fSource.getSourceId().hashCode();
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already rejects null and other classes, so the cast below is safe.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CurrentPortNode other = (CurrentPortNode) obj;
		if (fSource == null) {
			if (other.fSource != null)
				return false;
		} else if (!fSource.getSourceId().equals(other.fSource.getSourceId()))
			return false;
		return true;
	}

}
