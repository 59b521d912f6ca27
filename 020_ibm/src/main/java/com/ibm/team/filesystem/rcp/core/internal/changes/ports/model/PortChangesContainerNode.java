package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * A very simple container for the change set parent nodes of the current port.
 */
public class PortChangesContainerNode extends AbstractPortNode {

	/**
	 * Parent for this node
	 */
	private CurrentPortNode fParentNode;

	/**
	 * The child change set parent nodes underneath this node.
	 */
	private List<VersionableChangeParentNode> fChildNodes;

	/**
	 * Create a new PortChangesContainerNode that will contain the provided change set parent nodes.
	 * 
	 * @param workspace
	 *            The workspace in which the change set source information for
	 *            this node can be found
	 * @param component
	 *            The component to which this node's information is related
	 * @param childNodes
	 *            The child change set parent nodes underneath this node
	 */
	public PortChangesContainerNode(IWorkspaceConnection workspace,
			IComponent component,
			List<VersionableChangeParentNode> childNodes) {
		super(workspace, component);
		// The list must be non-null but may be empty.
		Assert.isNotNull(childNodes,
				"List<VersionableChangeParentNode> childNodes cannot be null."); //$NON-NLS-1$
		// The caller's list is stored as given, not copied. Children added to it later, by the
		// caller or through getChildNodes, get no parent set.
		fChildNodes = childNodes;
		// Each child is parented here, so a child can belong to only one container at a time
		// through its single parent field.
		for (VersionableChangeParentNode childNode: fChildNodes) {
			childNode.setParentNode(this);
		}
	}

	/**
	 * Get the child nodes underneath this node.
	 * 
	 * @return the child change set parent versionable nodes
	 */
	public List<VersionableChangeParentNode> getChildNodes() {
		return fChildNodes;
	}

	/**
	 * Get the parent for this node
	 *
	 * @return this node's parent
	 */
	public CurrentPortNode getParentNode() {
		return fParentNode;
	}

	/**
	 * Set the parent for this node
	 *
	 * @param parentNode this node's parent
	 */
	public void setParentNode(CurrentPortNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

}
