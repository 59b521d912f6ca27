package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parser outputs tree: a data object, the parent node and the child nodes in
 * order. Adding a child does not set the child's parent; callers do that where they need it.
 */
public class TreeNode {

	protected Object data;

	private TreeNode parent;

	private final List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(Object data) {
		this.data = data;
	}

	public TreeNode(Object data, TreeNode parent) {
		this.data = data;
		this.parent = parent;
	}

	public Object getData() {
		return data;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public void addChildren(List<TreeNode> children) {
		this.children.addAll(children);
	}

	/**
	 * Inserts the child at the given index of the children.
	 */
	public void insertChild(int index, TreeNode child) {
		children.add(index, child);
	}

	/**
	 * Removes the first child equal to the given node.
	 * 
	 * @return the index the child had, or -1 when it is not a child of this node
	 */
	public int removeChild(TreeNode child) {
		int index = children.indexOf(child);
		if (index > -1) {
			children.remove(index);
		}
		return index;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * @return the live list of the children
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
