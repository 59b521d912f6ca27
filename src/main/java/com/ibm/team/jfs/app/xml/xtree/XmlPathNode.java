package com.ibm.team.jfs.app.xml.xtree;

/**
 * A step of an {@link XmlPath}: a name ("@" + the name for an attribute, "*" for any element)
 * in a namespace ("*" for any), reached from the step before as a child or, after "//", at any
 * depth.
 */
public class XmlPathNode extends XmlTreeNode {

	public XmlPathNode(String nodeName, String namespace, boolean descendant) {
		super(nodeName, namespace, descendant, null);
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/** @return whether the step is reached at any depth below the step before (//) */
	public boolean isDescendant() {
		return descendant;
	}
}
