/*
 * A node in the change tree. Each delta links to its parent delta, the DOM node it describes, its
 * child deltas and a set of change flags. Children are created lazily and looked up by node
 * identity, and accept walks the tree depth first.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Node;

public class NodeDelta {
	public static enum Change {
		ADDED, REMOVED, CHANGED
	}

	private static final NodeDelta[] EMPTY_ELEMENT_ARRAY = new NodeDelta[0];
	private final NodeDelta fParentDelta;
	private List<NodeDelta> fChildren;
	/**
	 * A delta can hold several flags at once; an empty set means none was set, as for ancestors
	 * that only lie on the path to a change.
	 */
	private java.util.EnumSet<Change> fStatus = EnumSet.noneOf(Change.class);

	private Node fNode;

	NodeDelta(NodeDelta parentDelta, Node node) {
		fParentDelta = parentDelta;
		fNode = node;
	}

	public NodeDelta getParentDelta() {
		return fParentDelta;
	}

	public Node getNode() {
		return fNode;
	}

	/**
	 * Returns the live set, so callers can alter this delta's status through it.
	 */
	public EnumSet<Change> getStatus() {
		return fStatus;
	}

	public boolean isNoChange() {
		return fStatus.isEmpty();
	}

	public boolean isAdded() {
		return fStatus.contains(Change.ADDED);
	}

	public void setAdded() {
		fStatus.add(Change.ADDED);
	}

	public boolean isRemoved() {
		return fStatus.contains(Change.REMOVED);
	}

	public void setRemoved() {
		fStatus.add(Change.REMOVED);
	}

	public boolean isChanged() {
		return fStatus.contains(Change.CHANGED);
	}

	public void setChanged() {
		fStatus.add(Change.CHANGED);
	}

	public void addChild(NodeDelta delta) {
		if (fChildren == null) {
			fChildren = new ArrayList<NodeDelta>(2);
		}
		fChildren.add(delta);
	}

	public void removeChild(NodeDelta delta) {
		if (fChildren != null) {
			fChildren.remove(delta);
		}
	}

	public NodeDelta getChild(Node element) {
		if (fChildren == null)
			return null;
		for (NodeDelta child : fChildren) {
			// Compares by reference, so a different Node object for the same DOM node gets a
			// separate delta.
			if (child.getNode() == element)
				return child;
		}
		return null;
	}

	public NodeDelta[] getChildren() {
		if (fChildren == null) {
			return EMPTY_ELEMENT_ARRAY;
		} else {
			// Returns a fresh array, so changes to it do not affect the tree.
			return fChildren.toArray(new NodeDelta[fChildren.size()]);
		}
	}

	public NodeDelta[] getChildren(Change status) {
		if (fChildren == null) {
			return EMPTY_ELEMENT_ARRAY;
		} else {
			List<NodeDelta> result = new ArrayList<NodeDelta>();
			for (NodeDelta delta : fChildren) {
				if (delta.getStatus().contains(status)) {
					result.add(delta);
				}
			}
			return result.toArray(new NodeDelta[result.size()]);
		}
	}

	public boolean hasChildren() {
		if (fChildren == null || fChildren.isEmpty()) {
			return false;
		}
		return true;
	}

	public void accept(IDocumentDeltaVisitor visitor) {
		// Visits in pre-order: the visitor sees this delta first, and returning false skips its
		// whole subtree.
		if (visitor.visit(this)) {
			if (fChildren != null) {
				for (NodeDelta delta : fChildren) {
					delta.accept(visitor);
				}
			}
		}
	}
}
