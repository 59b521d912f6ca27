package com.ibm.team.enterprise.automation.common.summary;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A node in the build summary tree.
 */
public interface INode {

	/** The type of the node */
	public enum Type {
		/** SUMMARY */
		SUMMARY,
		/** WORKITEM */
		WORKITEM,
		/** CHANGESET */
		CHANGESET,
		/** OUTPUT */
		OUTPUT,
		/** ADDITIONAL_OUTPUTS */
		ADDITIONAL_OUTPUTS,
		/** LINKED_ARTIFACT: a buildable file linked to the build */
		LINKED_ARTIFACT
	}

	/**
	 * Returns the children of this node.
	 * 
	 * @return the children of this node.
	 */
	public List<INode> getChildren();
	

	/**
	 * Returns true if this node has children.
	 * 
	 * @return true if this node has children.
	 */
	public boolean hasChildren();
	

	/**
	 * Adds a child to this node.
	 * 
	 * @param child the child to be added.
	 */
	public void addChild(INode child);
	

	/**
	 * Returns the UUID of the node.
	 * 
	 * @return the UUID of the node.
	 */
	public UUID getNodeId();
	

	/**
	 * Returns the parent node of this node or null if no parent exists.
	 * 
	 * @return the parent node of this node or null if no parent exists.
	 */
	public INode getParent();
	

	/**
	 * Returns the type of this node.
	 * 
	 * @return the type of this node.
	 */
	public Type getType();
	

	/**
	 * Returns the label to be displayed for this node.
	 * 
	 * @return the label to be displayed for this node.
	 */	
	public String getLabel();
	

	/**
	 * Sets the label to be displayed for this node.
	 * 
	 * @param label the label to be displayed for this node.
	 */
	public void setLabel(String label);

}
