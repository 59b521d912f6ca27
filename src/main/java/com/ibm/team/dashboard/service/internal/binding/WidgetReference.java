package com.ibm.team.dashboard.service.internal.binding;

import org.w3c.dom.Node;

/**
 * Reference to a widget.
 */
public class WidgetReference {
	
	final Node node;
	
	/**
	 * Public, unlike the node constructor. The resulting reference has a null node.
	 */
	public WidgetReference() {
	    this(null);
	}
	
	WidgetReference(Node n) {
	    node = n;
	}
	
	/**
	 * Returns the nodeId or empty RDF node attribute. 
	 * 
	 * @return the nodeId, or null if there is none.
	 */
	public String getId() {
		// Reads rdf:nodeID from the jw:Widget element listed under a column.
		return Dashboard.NODE_ID.extract(node);
	}

}
