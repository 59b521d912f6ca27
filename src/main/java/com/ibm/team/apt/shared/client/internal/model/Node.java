/*
 * Builds a tree of values in which each node keeps a link to its parent and, when given a parent
 * at construction, adds itself to that parent's child array. The fringe method gathers the leaves
 * depth-first, in the order children were added.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

class Node<V> extends DojoObject {

    private final V value;
	private final Node<V> parent;
	/**
	 * Created on the first addChild call, so a node that never had a child keeps this null.
	 */
	private Node<V>[] children; 

	public Node(Node<V> parent, V value) {
        this.parent = parent;
        this.value = value;
        if (parent != null) {
            parent.addChild(this);
        }
    }
    
    public V getValue() {
        return value;
    }
    
	public boolean hasChildren() {
		if (children != null && children.length > 0) {
			return true;
		}
		return false;
	}
	
	public void addChild(Node<V> child) {
		if (children == null) {
			children = JSArrays.create();
		}
		JSArrays.push(children, child, new Node[0]);
	}
	
	public void removeFromParent() {
		assert parent == null || parent.remove(this);
	}
	
	/**
	 * Matches by identity and removes only the first match; returns false when the node is not a
	 * child.
	 */
	private boolean remove(Node<V> node) {
		for (int i = 0; i < children.length; i++) {
			if (children[i] == node) {
				JSArrays.splice(children, i, 1);
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * A node without children returns an array holding only itself; a root with children A (which
	 * has child C) and B gives [C, B].
	 */
	public Node<V>[] fringe() {
		Node[] result = JSArrays.create();
		addToFringe(result);
		return result;
	}
	
	private void addToFringe(Node<V>[] fringe) {
		if (hasChildren()) {
			for (Node<V> node : children) {
				node.addToFringe(fringe);
			}
		} else {
			JSArrays.push(fringe, this, new Node[0]);
		}
	}
	
	
}
