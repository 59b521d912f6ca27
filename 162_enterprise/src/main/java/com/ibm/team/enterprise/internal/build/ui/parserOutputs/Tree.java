/*
 * Keeps the parser output tree under a fixed "Root" node. Finding and replacing holder nodes
 * searches the whole tree depth-first, and print writes each node with an indent that doubles per
 * level.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import java.util.ArrayList;
import java.util.List;

public class Tree {

	private TreeNode root;
	
	public Tree() {
		root = new TreeNode("Root");
	}

	/**
	 * Returns holders in depth-first order without repeats, and a holder's own children are
	 * searched too.
	 */
	public List<TreeNode> getHolderNodes() {
		List<TreeNode> nodeList = new ArrayList<TreeNode>();
		retrieveHolderNodes(root, nodeList);
		return nodeList;
	}
	
	private void retrieveHolderNodes(TreeNode parent, List<TreeNode> nodeList) {
		List<TreeNode> children = parent.getChildren();
		if (children.size() == 0) {
			return;
		}
		
		for (TreeNode node : children) {
			if (node instanceof HolderNode) {
				if (!nodeList.contains(node)) {
					nodeList.add(node);
				}
			}
			retrieveHolderNodes(node, nodeList);
		}
	}

	public TreeNode getRoot() {
		return root;
	}
	
	public void addToRoot(TreeNode treeNode) {
		this.root.addChild(treeNode);
		treeNode.setParent(root);
	}

	public void replaceHolderNode(HolderNode holderNode,
			TreeNode treeNode) {
		
		replaceHolderNode(root, holderNode, treeNode);
	}
	
	/**
	 * removeChild returns the removed position or -1. On a hit the new node takes that same
	 * position; otherwise the search continues into every child.
	 */
	private void replaceHolderNode(TreeNode delegateNode,
			HolderNode holderNode, TreeNode treeNode) {
		int index = delegateNode.removeChild(holderNode);
		if (index > -1) {
			delegateNode.insertChild(index, treeNode);
		} else { //propagate the delegation
			List<TreeNode> children = delegateNode.getChildren();
			for (TreeNode node : children) {
				this.replaceHolderNode(node, holderNode, treeNode);
			}
		}
	}
	
	public List<TreeNode> getChildren() {
		return root.getChildren();
	}
	
	public boolean hasChildren() {
		if (root.getChildren().size() > 0) {
			return true;
		}
		return false;
	}
	
	public void print() {
		String initIndent = "   ";
		internalPrint(root, initIndent);
	}
	
	private void internalPrint(TreeNode node, String indent) {
		System.out.println(indent + node);
		for (TreeNode kid : node.getChildren()) {
			// The indent doubles at each level: 3, then 6, then 12 spaces.
			internalPrint(kid, indent+indent);
		}
	}
	
}
