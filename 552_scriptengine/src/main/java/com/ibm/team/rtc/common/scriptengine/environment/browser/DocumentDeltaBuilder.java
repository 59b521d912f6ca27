/*
 * Builds a tree of NodeDelta objects that describes the DOM mutations made during one compound
 * change, rooted at a delta for the remote document. getPath turns each reported node into its
 * chain of ancestors, and getDelta walks that chain from the root, creating typed deltas on
 * demand. Insertions and removals also mark the parent delta as changed. A node that is added and
 * then removed within the same builder leaves no delta behind.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DocumentDeltaBuilder {
	private RemoteDocument fRoot;
	private NodeDelta fDeltaRoot;
	public DocumentDeltaBuilder(RemoteDocument root) {
		fRoot = root;
		fDeltaRoot = new NodeDelta(null, fRoot);
	}
	
	/**
	 * Lock the document delta builder while event is read
	 */
	public synchronized DocumentChangeEvent getEvent() {
		return new DocumentChangeEvent(fDeltaRoot);
	}
	
	public synchronized boolean isEmpty() {
		if (fDeltaRoot.isNoChange() && !fDeltaRoot.hasChildren()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Call this after insertion: the node must already have a parent, which the assertion checks.
	 */
	public synchronized void added(Node element) {
		Node parent = element.getParentNode();
		Assert.isNotNull(parent);
		NodeDelta parentDelta = this.getDelta(parent);
		if (parentDelta.isNoChange()) {
			parentDelta.setChanged();
		}
		NodeDelta delta = this.getDelta(element);
		delta.setAdded();
	}
	
	/**
	 * Call this before detaching: the parent is read here to find the delta.
	 */
	public synchronized void removed(Node element) {
		Node parent = element.getParentNode();
		Assert.isNotNull(parent);
		NodeDelta parentDelta = getDelta(parent);
		if (parentDelta.isNoChange()) {
			parentDelta.setChanged();
		}
		NodeDelta delta = getDelta(element);
		// An add followed by a remove cancels out, so the node's delta is dropped; the parent
		// stays marked as changed.
		if (delta.isAdded()) {
			delta.getParentDelta().removeChild(delta);
		} else {
			delta.setRemoved();
		}
	}
	
	public void changed(Text node, String oldText, String newText) {
		// The cast holds because getDelta creates a TextDelta for TEXT_NODE entries.
		TextDelta delta = (TextDelta)getDelta(node);
		delta.setOldContent(oldText);
		delta.setNewContent(newText);
	}

	public void changed(Attr node, String oldValue, String newValue) {
		AttrDelta delta = (AttrDelta)getDelta(node);
		delta.setOldValue(oldValue);
		delta.setNewValue(newValue);
	}

	private NodeDelta getDelta(Node element) {
		// Requires the node's owner document to be the exact RemoteDocument instance passed to the
		// constructor.
		Assert.isTrue(fRoot == element.getOwnerDocument());
		return getDelta(getPath(element, null));
	}
	

	/**
	 * The path runs from leaf to root, and its last entry is the document. Example: [text, body,
	 * html, document] has length 4, so the loop visits html, then body, then text, and returns the
	 * text delta. A path of length 1 is the document itself.
	 */
	private NodeDelta getDelta(final Node[] path) {
		if (path.length == 1) {
			return fDeltaRoot;
		}
		NodeDelta current = fDeltaRoot;
		for (int i = path.length-2; i >= 0; i--) {
			NodeDelta child = current.getChild(path[i]);
			if (child == null) {
				switch (path[i].getNodeType()) {
				case Node.ELEMENT_NODE : child = new ElementDelta(current, (Element)path[i]); break;
				case Node.ATTRIBUTE_NODE : child = new AttrDelta(current, (Attr)path[i]); break;
				case Node.TEXT_NODE: child = new TextDelta(current, (Text)path[i]); break;
				case Node.DOCUMENT_NODE: child = new DocumentDelta(current, (Document)path[i]); break;
				default: child = new NodeDelta(current, path[i]);
				}
				current.addChild(child);
			}
			current = child;
		}
		return current;
	}
	
	private Node[] getPath(Node element, Node child) {
		List<Node> result = new ArrayList<Node>();
		if (child != null) {
			result.add(child);
		}
		result.add(element);
		Node parent = element.getParentNode();
		while (parent != null) {
			result.add(parent);
			parent = parent.getParentNode();
		}
		return (result.toArray(new Node[result.size()]));
	}
	
	
}
