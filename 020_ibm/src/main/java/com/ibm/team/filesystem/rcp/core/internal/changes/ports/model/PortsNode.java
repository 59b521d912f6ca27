package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Ports model node which contains the Current Port and the Pending Ports
 * nodes and their children.
 */
public class PortsNode extends AbstractPortNode {
	
	private CurrentPortContainerNode fChildCurrentPortContainerNode;
	
	private PendingPortsContainerNode fChildPendingPortsContainerNode;
	
	/**
	 * Stays null until setParentNode is called.
	 */
	private Object fParentNode;

	public PortsNode(IWorkspaceConnection workspace, IComponent component, CurrentPortContainerNode currentPortContainerNode,
			PendingPortsContainerNode pendingPortsContainerNode) {
		super(workspace, component);
		// Both children must be non-null. Assert.isNotNull throws before any parent link is set.
		Assert.isNotNull(currentPortContainerNode, "CurrentPortContainerNode currentPortContainerNode cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(pendingPortsContainerNode, "PendingPortsContainerNode pendingPortsContainerNode cannot be null"); //$NON-NLS-1$
		// Each container gets this node as its parent before being stored, so children can walk up
		// to it.
		currentPortContainerNode.setParentNode(this);
		pendingPortsContainerNode.setParentNode(this);
		
		fChildCurrentPortContainerNode = currentPortContainerNode;
		fChildPendingPortsContainerNode = pendingPortsContainerNode;
	}
	
	public Object getParentNode() {
		return fParentNode;
	}
	
	public void setParentNode(Object parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

	/**
     * Retrieve the container for the current port.
     * 
     * @return the data container for the current port
     */
	public CurrentPortContainerNode getChildCurrentPortContainerNode() {
		return fChildCurrentPortContainerNode;
	}

    /**
     * Retrieve the container for the pending port requests.
     * 
     * @return the data container for the pending ports
     */
	public PendingPortsContainerNode getChildPendingPortsContainerNode() {
		return fChildPendingPortsContainerNode;
	}
}
