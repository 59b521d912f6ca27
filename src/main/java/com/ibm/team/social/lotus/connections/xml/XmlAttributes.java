/*
 * Wraps a DOM attribute map so attributes come back as XmlNode. A name or index with no attribute
 * yields null, because createFromJavaNode maps null to null.
 */
package com.ibm.team.social.lotus.connections.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlAttributes {
	NamedNodeMap _javaAttrs;

	public XmlAttributes(NamedNodeMap javaAttributes) {
		_javaAttrs = javaAttributes;
	}

	public XmlNode getNamedItem(String attrName) {
		Node javaNd = _javaAttrs.getNamedItem(attrName);
		return XmlNode.createFromJavaNode(javaNd);
	}

	public int getCount() {
		return _javaAttrs.getLength();
	}

	public XmlNode getItem(int idx) {
		return XmlNode.createFromJavaNode(_javaAttrs.item(idx));
	}

}
