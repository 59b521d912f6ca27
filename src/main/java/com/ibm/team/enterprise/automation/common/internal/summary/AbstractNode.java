package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the nodes of the build summary tree: keeps the parent, the node id, the label and the children of a
 * node. Subclasses give the node type.
 */
public abstract class AbstractNode implements INode {

	private final INode parent;

	private final UUID nodeId;

	private String label;

	private final List<INode> children = new ArrayList<INode>();

	/**
	 * Creates a node. The node is not added to its parent here: the creator adds it with
	 * {@link INode#addChild(INode)}.
	 * 
	 * @param parent the parent node, or <code>null</code> for the root.
	 * @param nodeId the UUID of the item the node stands for, or <code>null</code>.
	 * @param label the label to be displayed for this node.
	 */
	protected AbstractNode(INode parent, UUID nodeId, String label) {
		this.parent = parent;
		this.nodeId = nodeId;
		this.label = label;
	}

	public List<INode> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(INode child) {
		children.add(child);
	}

	public UUID getNodeId() {
		return nodeId;
	}

	public INode getParent() {
		return parent;
	}

	public abstract Type getType();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
