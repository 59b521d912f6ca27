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
 * This node represents a current port for a workspace and a {@link IComponent}.  It holds the target
 * change set, the source of the port, an optional source change set and the {@link PortChangesContainerNode}
 * with the changes of the port.
 * 
 */
public class CurrentPortNode extends AbstractPortNode implements  IModelAccessor, IAdaptable   {
	
	/** The target change set for this port. */
	private IChangeSet fTargetChangeSet;
	/** The source (which is a baseline or change set) for the port. */
	private IChangeSetSource fSource;
	/**
	 * The source change set for this port, which may be <b>null</b>.
	 */
	private IChangeSet fSourceChangeSet;
	/** The container node that wraps this current port node */
	private CurrentPortContainerNode fParentNode;
	
	/** The {@link PortChangesContainerNode} child */
	private PortChangesContainerNode fChildPortChanges;
	
	/**
	 * Constructor.
	 * 
	 * 
	 * @param workspace The {@link IWorkspaceConnection} for this port.
	 * @param component The {@link IComponent} for this port.
	 * @param targetChangeSet The target {@link IChangeSet} for this port.
	 * @param source The {@link IChangeSetSource} for this port.
	 * @param sourceChangeSet The source {@link IChangeSet}, which may be <b>null</b>
	 * @param portChanges The {@link PortChangesContainerNode} that contains all of the changes for this port.
	 */
	public CurrentPortNode(IWorkspaceConnection workspace, IComponent component, IChangeSet targetChangeSet, 
			IChangeSetSource source, IChangeSet sourceChangeSet, PortChangesContainerNode portChanges) {
		// Only the source and the port changes are asserted. The target change set is not checked,
		// and the source change set may be null.
		super(workspace, component);
		Assert.isNotNull(source, "IChangeSetSource source cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(portChanges, "PortChangesContainerNode portChanges cannot be null."); //$NON-NLS-1$
		fTargetChangeSet = targetChangeSet;
		fSource = source;
		fSourceChangeSet = sourceChangeSet;
		fChildPortChanges = portChanges;
		// This runs after all fields are assigned. The child's assertSetParent reads only this
		// node's workspace and component, which super has already set.
		fChildPortChanges.setParentNode(this);
	}
	
	/**
	 * The target {@link IChangeSet} for this port.
	 * 
	 * @return the target {@link IChangeSet} for this port.
	 */
	public IChangeSet getPortTargetChangeSet() {
		return fTargetChangeSet;
	}
	
	/**
	 * The source {@link IChangeSetSource} for this port.
	 * 
	 * @return The source {@link IChangeSetSource} for this port.
	 */
	public IChangeSetSource getSource() {
		return fSource;
	}
	
	/**
	 * The source {@link IChangeSet} for this port.
	 * 
	 * @return The source {@link IChangeSet} for this port, which may be <b>null</b>.
	 */
	public IChangeSet getPortSourceChangeSet() {
		return fSourceChangeSet;
	}
	
	/**
	 * Return the {@link CurrentPortContainerNode} parent that wraps this node
	 * @return The {@link CurrentPortContainerNode} which may be <b>null</b>
	 */
	public CurrentPortContainerNode getParentNode() {
		return fParentNode;
	}
	
	/**
	 * Set the parent node that wraps this {@link CurrentPortNode}
	 * @param parentNode The {@link CurrentPortContainerNode} parent that wraps this node.  The object may be <b>null</b>
	 */
	public void setParentNode(CurrentPortContainerNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}
	
	/**
	 * Return the {@link PortChangesContainerNode} that is a required child of this node
	 * @return The {@link PortChangesContainerNode} child
	 */
	public PortChangesContainerNode getPortChanges() {
		return fChildPortChanges;
	}
	
	//Implementation of the IModelAccessor and IAdaptable interfaces.
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.foundation.rcp.core.IModelAccessor#getModelInstance()
	 */
	public Object getModelInstance() {
		if (fSourceChangeSet != null) {
			return fSourceChangeSet;
		}
		return null;
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Without a source change set no adapter is offered at all, not even through the platform
		// adapter manager.
		if (fSourceChangeSet != null) {
			if (adapter == IChangeSet.class) {
				return fSourceChangeSet;
			}
			
			// Requests for IChangeSet and for IItemHandle both return the same source change set
			// object.
			if (adapter == IItemHandle.class) {
				return fSourceChangeSet;
			}
			
			// Any other type is delegated to the platform adapter manager, which looks up adapters
			// registered for this node.
			IAdapterManager adapterManager = Platform.getAdapterManager();
			if (adapterManager != null)
				return adapterManager.getAdapter(this, adapter);
		}
		
		return null;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// fSource is asserted non-null in the constructor, so no null check is needed here. Ports
		// are keyed by source id, not by change set.
		result = prime * result + fSource.getSourceId().hashCode();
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
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CurrentPortNode other = (CurrentPortNode) obj;
		// The change sets and the child are not compared. Two ports with the same workspace,
		// component and source id are equal.
		if (fSource == null) {
			if (other.fSource != null)
				return false;
		} else if (!fSource.getSourceId().equals(other.fSource.getSourceId()))
			return false;
		return true;
	}

}
