package com.ibm.team.connector.scm.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wvcm.WvcmException;

/**
 * A node of a simple DAG for ancestral relationships. Each node keeps an
 * ordered list of its direct parents (predecessors) and a list of its direct
 * children (successors); leaf nodes have no successors.
 */
public class TreeNode<T> {
	public interface ITreeNodeVisitor<T> {
		void visit(TreeNode<T> node, int recursionLevel) throws WvcmException;
	}
	
	/**
	 * An object associated with this node
	 */
	final T item;
	
	/**
	 * A String representation of the node
	 */
	String label;
	
	/**
	 * The direct parents of this node. Note there can be multiple parents
	 * for a node.
	 */
	List<TreeNode<T>> predecessors = new ArrayList<TreeNode<T>>();
	/**
	 * The direct children of this node
	 */
	private final List<TreeNode<T>> successors = new ArrayList<TreeNode<T>>();

	/**
	 * A String item becomes its own label; any other item starts with a null label.
	 */
	TreeNode(T item) {
		this(item, item instanceof String ? (String) item : null);
	}

	TreeNode(T item, String label) {
		this.item = item;
		if ((label == null) && item instanceof String) {
			label = (String) item;
		}
		this.label = label;
	}
	
	/**
	 * Specify the order of the parents in which this node comes. (It matters).
	 * @param item new parent
	 * @param isMergeParent true iff this is not the main line parent
	 */
	void addParent(TreeNode<T> item, boolean isMergeParent) {
		// The first parent added, and every later main-line parent, goes to index 0. This keeps
		// the main-line parent first, while merge parents keep their insertion order after it.
		if (isMergeParent || predecessors.isEmpty()) {
			predecessors.add(item);
		} else {
			predecessors.add(0, item);
		}
	}
	
	/**
	 * Only the successor list changes here. Callers must pair this with addParent on the child,
	 * which parentAndChildLinkagesAreValid checks.
	 */
	void addChild(TreeNode<T> item) {
		successors.add(item);
	}

	/**
	 * Do parent and child linkages make sense?
	 * Is each parent's child list complete with respect to this node?
	 * Is this node's parent list complete with respect to each predecessor's
	 * successor list?
	 * @return true iff this tree node appears to be well-constructed
	 */
	boolean parentAndChildLinkagesAreValid() {
		// First, every parent must list this node among its successors. A node with no parents
		// passes this check.
		boolean isThisChildOfParent = false;
		boolean isThisChildOfAllParents = true;
		for (TreeNode<T> parent : predecessors) {
			if (parent.successors().contains(this)) {
				isThisChildOfParent = true;
			}
			if (! isThisChildOfParent) {
				isThisChildOfAllParents = false;
				break;
			}
			isThisChildOfParent = false;
		}
		if (!isThisChildOfAllParents) {
			return false;
		}

		// Second, every child must list this node among its predecessors, compared with equals.
		boolean isThisParentOfChildren = true;
		boolean isThisParentOfChild = false;
		for (TreeNode<T> child : successors()) {
			for (TreeNode<T> parent : child.predecessors()) {
				if (equals(parent)) {
					isThisParentOfChild = true;
					break;
				}
			}
			if (!isThisParentOfChild) {
				isThisParentOfChildren = false;
				break;
			}
			isThisParentOfChild = false;
		}
		if (!isThisParentOfChildren) {
			return false;
		}
		
		return true;
	}

	/**
	 * Visit each node in a pre-order traversal of the tree below this node,
	 * including this node itself.
	 * @param visitor functional object to control the traversal. 
	 * @param recursionLevel level at which to invoke the visitor on this node
	 * @throws WvcmException
	 */
	void traverse(ITreeNodeVisitor<T> visitor, int recursionLevel) throws WvcmException {
		// This is pre-order: the node is visited before its children. The graph must be acyclic,
		// or the recursion never ends. A node reachable through several parents in the subtree is
		// visited once per path.
		visitor.visit(this, recursionLevel);
		for (TreeNode<T> child : successors()) {
			child.traverse(visitor, 1+recursionLevel);
		}
	}
	
	/**
	 * The returned list is a read-only view that reflects later changes to the node.
	 */
	public List<TreeNode<T>> predecessors() {
		return Collections.unmodifiableList(predecessors);
	}

	public List<TreeNode<T>> successors() {
		return Collections.unmodifiableList(successors);
	}
}
