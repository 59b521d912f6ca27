/*
 * A generic tree of nodes linked both ways: creating a Node with a parent appends it to that
 * parent's children. Lookups search depth-first from the root by equals.
 */
package com.ibm.team.vvc.server.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tree<T> {

	public static class Node<T> {
		/**
		 * Shared empty sentinel; addChild compares by identity and swaps in a real list on the
		 * first child, so leaves allocate none.
		 */
		private static List emptyList = Collections.emptyList();

		public Node(Node<T> parent, T data) {
			this.parent = parent;
			this.data = data;
			if (null != parent)
				parent.addChild(this);
		}

		public T data;

		public Node<T> parent;

		public List<Node<T>> children = Node.emptyList;

		private void addChild(Node<T> node) {
			if (children == emptyList)
				children = new ArrayList<Node<T>>(4);
			children.add(node);
		}

		public Node<T> find(T data) {
			// Calls equals on the argument, so a null search value throws; the node itself is
			// tested before its children, in insertion order.
			if (data.equals(this.data))
				return this;
			for (Node<T> child : children) {
				Node<T> node;
				if (null != (node = child.find(data)))
					return node;
			}
			return null;
		}

		/**
		 * Compares by identity and starts at the parent, so a node is never its own ancestor.
		 */
		public boolean hasAnsector(Node<T> node) {
			Node<T> p = parent;
			while (p != null) {
				if (p == node)
					return true;
				p = p.parent;
			}
			return false;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("TreeNode, data: ");
			sb.append(data.toString());
			return sb.toString();
		}
	}

	public Tree(T rootData) {
		root = new Node<T>(null, rootData);
	}

	public Node<T> find(T data) {
		return root.find(data);
	}

	public Node<T> root;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tree, Root: ");
		sb.append(root.toString());
		return sb.toString();
	}
}
