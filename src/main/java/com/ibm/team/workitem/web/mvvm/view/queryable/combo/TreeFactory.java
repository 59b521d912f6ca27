/*
 * Builds a tree of TreeNodes from a flat array of ITreeItems by matching each item's parent id to
 * another item's id. Items whose parent is found become its children, and the rest hang under a
 * root node whose value is null. getNodes and getNodesForNode flatten a subtree through a
 * PreOrderTreeNodeVisitor.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.shared.common.ITreeItem;

public class TreeFactory<T extends ITreeItem> extends DojoObject {
	
	private TreeNode<T> _root;
	
	public TreeFactory(T[] treeItems) {
		_root = new TreeNode<T>(null);
		for(TreeNode<T> node: this._createTree(treeItems)) {
			_root.addChild(node);
		}
	}
	
	public TreeNode<T> getRoot() {
		return _root;
	}
	
	@Overload
	public TreeNode<T>[] getNodes() {
		return this.getNodes(((Boolean) JSConstants.VOID).booleanValue());
	}
	
	public TreeNode<T>[] getNodes(boolean excludeRoot) {
		PreOrderTreeNodeVisitor<T> visitor = new PreOrderTreeNodeVisitor<T>(excludeRoot);
		// Only the root's children are visited, so the null-valued root never reaches the visitor
		// itself; excludeRoot is passed on to it.
		for(TreeNode<T> child: _root.getChildren()) {
			visitor.visit(child);
		}
		return visitor.getNodes();
	}
	
	public TreeNode<T>[] getNodesForNode(TreeNode<T> node) {
		PreOrderTreeNodeVisitor<T> visitor = new PreOrderTreeNodeVisitor<T>(false);
		for(TreeNode<T> child: node.getChildren()) {
			visitor.visit(child);
		}
		return visitor.getNodes();
	}
	
	protected TreeNode<T>[] _createTree(T[] nodes) {
		JSMap<TreeNode<T>> treeNodeMap = new JSMap<TreeNode<T>>();
		TreeNode<T>[] treeNodes = JSArrays.<TreeNode<T>>create();
		TreeNode<T>[] roots = JSArrays.<TreeNode<T>>create();
		
		for(T node: nodes) {
			TreeNode<T> treeNode = new TreeNode<T>(node);
			// Items with an empty id still become nodes but can never be found as parents.
			if (node.getId().length() > 0)
				treeNodeMap.put(node.getId(), treeNode);
			JSArrays.push(treeNodes, treeNode, new TreeNode[0]); 
		}
		for(TreeNode<T> treeNode: treeNodes) {
			boolean noParent = true;
			String parentKey = treeNode.getValue().getParentId(); 
			// Example: A with id "a" and parent "", and B with id "b" and parent "a": B becomes
			// A's child, while A becomes a root because "" is never a key. A parent id naming no
			// input item also makes a root.
			if(treeNodeMap.contains(parentKey)) {
				treeNodeMap.get(parentKey).addChild(treeNode);
				noParent = false;
			}
			if(noParent) {
				JSArrays.push(roots, treeNode, new TreeNode[0]);
			}
		}
		return roots;
	}
	
}
