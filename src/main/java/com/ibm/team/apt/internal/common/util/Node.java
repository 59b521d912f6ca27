package com.ibm.team.apt.internal.common.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A node of a tree of elements (iterations or process areas, for instance). A node knows its
 * parent; it is put among the parent's children by the one who builds the tree.
 */
public class Node<T> {

	private final Node<T> fParent;

	private final T fElement;

	private final List<Node<T>> fChildren = new ArrayList<Node<T>>();

	/**
	 * @param parent the parent node, or <code>null</code> for a root
	 * @param element the element of the node (a root may have none)
	 */
	public Node(Node<T> parent, T element) {
		fParent = parent;
		fElement = element;
	}

	/**
	 * @return the parent node, or <code>null</code> for a root
	 */
	public Node<T> getParent() {
		return fParent;
	}

	public T getElement() {
		return fElement;
	}

	/**
	 * @return the children of the node, in their order; the list may be changed
	 */
	public List<Node<T>> getChildren() {
		return fChildren;
	}

	public boolean isRoot() {
		return fParent == null;
	}

	/**
	 * @return the place of the node among its parent's children (from 0); 0 for a root, -1 for a
	 *         node that is not among its parent's children
	 */
	public int ordinal() {
		if (fParent == null) {
			return 0;
		}
		List<Node<T>> siblings = fParent.getChildren();
		for (int i = 0; i < siblings.size(); i++) {
			if (siblings.get(i) == this) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the node that follows this one among its parent's children, or <code>null</code> if
	 *         it is the last one or a root
	 */
	public Node<T> nextSibling() {
		if (fParent == null) {
			return null;
		}
		List<Node<T>> siblings = fParent.getChildren();
		for (int i = 0; i < siblings.size() - 1; i++) {
			if (siblings.get(i) == this) {
				return siblings.get(i + 1);
			}
		}
		return null;
	}

	/**
	 * Looks for the element in this node and its descendants, depth first; an item is found by any
	 * handle of it.
	 * 
	 * @return the first node that holds the element, or <code>null</code>
	 */
	public Node<T> find(Object element) {
		if (fElement != null && ItemKeys.matches(element, fElement)) {
			return this;
		}
		for (Node<T> child : fChildren) {
			Node<T> result = child.find(element);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Walks this node and its descendants depth first (a node before its children, the children in
	 * their order) and yields the nodes whose elements the filter takes. The tree should not change
	 * during the walk.
	 */
	public Iterator<Node<T>> depthFirstIterator(final IFilter<? super T> filter) {
		return new Iterator<Node<T>>() {
			private final Deque<Node<T>> fPending = new ArrayDeque<Node<T>>();

			private Node<T> fNext;

			{
				fPending.push(Node.this);
				fNext = advance();
			}

			private Node<T> advance() {
				while (!fPending.isEmpty()) {
					Node<T> node = fPending.pop();
					List<Node<T>> children = node.getChildren();
					for (int i = children.size() - 1; i >= 0; i--) {
						fPending.push(children.get(i));
					}
					if (filter.accept(node.getElement())) {
						return node;
					}
				}
				return null;
			}

			public boolean hasNext() {
				return fNext != null;
			}

			public Node<T> next() {
				if (fNext == null) {
					throw new NoSuchElementException();
				}
				Node<T> result = fNext;
				fNext = advance();
				return result;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
