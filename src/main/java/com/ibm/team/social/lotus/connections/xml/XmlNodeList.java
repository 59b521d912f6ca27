/*
 * Wraps a DOM NodeList; getItem wraps directly, so an out-of-range index yields an XmlNode around
 * null, not null.
 */
package com.ibm.team.social.lotus.connections.xml;

import org.w3c.dom.NodeList;

// Minimal wrapper around a DOM node list
public class XmlNodeList {
	public NodeList _nodes;

	public XmlNodeList() {
	}

	public XmlNodeList(NodeList JavaNodeList) {
		_nodes = JavaNodeList;
	}

	public int getCount() {
		return _nodes.getLength();
	}

	public XmlNode getItem(int idx) {
		return new XmlNode(_nodes.item(idx));
	}

}
