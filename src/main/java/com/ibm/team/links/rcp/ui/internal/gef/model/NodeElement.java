/*
 * Holds one diagram node: a label or a repository item handle, an ordered list of children, and
 * the connections that start or end at it. Connections register themselves through addConnection,
 * which files each one by whether this node is its source or its target.
 */
package com.ibm.team.links.rcp.ui.internal.gef.model;

import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.List;

public class NodeElement {

	private String fLabel;
	private IItemHandle fItemHandle;
	private List fSourceConnections = new ArrayList();
	private List<ConnectionElement> fTargetConnections = new ArrayList<ConnectionElement>();
	protected List<NodeElement> fChildren = new ArrayList<NodeElement>();

	public NodeElement(String label) {
		super();
		this.fLabel = label;
	}

	public NodeElement(IItemHandle itemHandle) {
		super();
		fItemHandle = itemHandle;
	}

	public NodeElement() {
		super();
	}

	public void addConnection(ConnectionElement conn) {
		// The check compares by identity, and a connection that touches neither end of this node
		// is ignored.
		if (conn.getSource() == this) {
			fSourceConnections.add(conn);
		} else if (conn.getTarget() == this) {
			fTargetConnections.add(conn);
		}
	}

	public void removeConnection(ConnectionElement conn) {
		if (conn.getSource() == this)
			fSourceConnections.remove(conn);
		else if (conn.getTarget() == this)
			fTargetConnections.remove(conn);
	}

	public void addChild(NodeElement child) {
		addChild(child, -1);
	}

	/**
	 * Any negative index appends. Otherwise the index must lie within the current child count.
	 */
	public void addChild(NodeElement child, int index) {
		if (index >= 0) {
			fChildren.add(index, child);
		} else {
			fChildren.add(child);
		}
	}

	public void removeChild(NodeElement child) {
		fChildren.remove(child);
	}

	public String getLabel() {
		return fLabel;
	}

	public IItemHandle getItemHandle() {
		return fItemHandle;
	}

	/**
	 * Returns the field itself, so callers see later additions and removals.
	 */
	public List<NodeElement> getChildren() {
		return fChildren;
	}

	public List<ConnectionElement> getSourceConnections() {
		return fSourceConnections;
	}

	public List<ConnectionElement> getTargetConnections() {
		return fTargetConnections;
	}
	
}
