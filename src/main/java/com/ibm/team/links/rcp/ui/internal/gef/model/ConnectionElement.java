/*
 * Models a directed, typed link between two nodes, and wires itself into both endpoints'
 * connection lists as it is built.
 */
package com.ibm.team.links.rcp.ui.internal.gef.model;

import com.ibm.team.links.rcp.ui.ILinksViewerContentProvider;

public class ConnectionElement {
	
	private NodeElement fSourceNode;
	private NodeElement fTargetNode;
	private ILinksViewerContentProvider.LinkType fLinkType;
	
	public ConnectionElement(NodeElement source, NodeElement target, ILinksViewerContentProvider.LinkType linkType) {
		fSourceNode = source;
		fTargetNode = target;
		fLinkType = linkType;
		// Registering with both ends here means callers never add the connection to the nodes
		// themselves, and source and target must be non-null.
		source.addConnection(this);
		target.addConnection(this);
	}
	
	public NodeElement getSource() {
		return fSourceNode;
	}
	
	public NodeElement getTarget() {
		return fTargetNode;
	}
	
	public ILinksViewerContentProvider.LinkType getLinkType() {
		return fLinkType;
	}
}
