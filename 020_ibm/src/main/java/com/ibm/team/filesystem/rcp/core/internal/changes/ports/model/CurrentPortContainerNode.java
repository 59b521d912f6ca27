package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

/**
 * Container node between a {@link CurrentPortNode} and a {@link PortsNode}.
 * 
 * 
 */
public class CurrentPortContainerNode extends AbstractPortNode {
	
	/** The parent node */
	private PortsNode fParentNode;
	/** The child node */
	private CurrentPortNode fChildCurrentPort;

	/**
	 * Constructor.
	 * 
	 * @param workspaceConnection The {@link IWorkspaceConnection} that this {@link IChangeHistory} was loaded in.
	 * @param component The {@link IComponent} that this {@link IChangeHistory} was loaded in.
	 * @param currentPort The {@link CurrentPortNode} child, which may be <b>null</b>
	 */
	public CurrentPortContainerNode(IWorkspaceConnection workspaceConnection, IComponent component, CurrentPortNode currentPort) {
		super(workspaceConnection, component);
		if(currentPort != null) {
			// Setting the child's parent runs its assertSetParent, so a child from another
			// workspace or component fails construction. super must already have run, because that
			// check reads this node's workspace and component.
			currentPort.setParentNode(this); //Set the parent if the currentPort is not null
		}
		fChildCurrentPort = currentPort;
	} 
	
	/**
	 * Return the {@link CurrentPortNode} child
	 * 
	 * @return {@link CurrentPortNode} the {@link CurrentPortNode} child
	 */
	public CurrentPortNode getChildCurrentPortNode() {
		return fChildCurrentPort;
	}
	
	/**
	 * Return the {@link PortsNode} parent of this PortContainerNode
	 * @return The {@link PortsNode} parent which may be <b>null</b>
	 */
	public PortsNode getParentNode() {
		return fParentNode;
	}
	
	/**
	 * Set the parent of the {@link CurrentPortContainerNode}
	 * @param parentNode The parent node, which may be <b>null</b>
	 */
	public void setParentNode(PortsNode parentNode) {
		// Null is allowed and detaches the container. A non-null parent must share this node's
		// workspace and component.
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

}
