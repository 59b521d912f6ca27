package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a tree that holds any object (its context), with its parent and
 * its children in the order they were added.
 */
public class GenericTreeNode implements Treelike {

	private static final String INDENT = "  "; //$NON-NLS-1$

	private final Object context;
	private GenericTreeNode parent;
	private final List children = new ArrayList();

	public GenericTreeNode(Object aContext) {
		super();
		context = aContext;
	}

	public Object context() {
		return context;
	}

	/**
	 * @return the parent node, or null for a root
	 */
	public GenericTreeNode parent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public List children() {
		return children;
	}

	/**
	 * Adds the node as the last child of this one; it leaves its former
	 * parent.
	 */
	public void addChild(GenericTreeNode aChild) {
		if (aChild.parent != null) {
			aChild.parent.children.remove(aChild);
		}
		aChild.parent = this;
		children.add(aChild);
	}

	/**
	 * @return an iterator over this node and all nodes below it, each node
	 *         after its children
	 */
	public Iterator iterator() {
		return new PostOrderTreeIterator(this);
	}

	/**
	 * @return the contexts of this node and all nodes below it, one a line,
	 *         indented by depth
	 */
	public String asFullTreeString() {
		StringBuffer b = new StringBuffer();
		printTreeOn(b, 0);
		return b.toString();
	}

	private void printTreeOn(StringBuffer b, int depth) {
		for (int i = 0; i < depth; i++) {
			b.append(INDENT);
		}
		b.append(context).append('\n');
		for (Iterator it = children.iterator(); it.hasNext();) {
			((GenericTreeNode) it.next()).printTreeOn(b, depth + 1);
		}
	}

	public String toString() {
		return String.valueOf(context);
	}
}
