package com.ibm.team.jfs.app.xml.xtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of an XML document (an element, or an attribute named "@" + its local name) as it is
 * matched against the paths of an {@link XmlForest}, and a node of the forest itself. A forest
 * node that ends one or more paths is a match ({@link #isMatch()}) and carries the names of those
 * paths ({@link #getNames()}); the other nodes that {@link XmlForest#matches(List, XmlTreeNode)}
 * returns only keep the matching going for the children of the document node.
 */
public class XmlTreeNode {

	/** A namespace or name that matches any. */
	static final String ANY = "*"; //$NON-NLS-1$

	private final String nodeName;
	String namespace;
	/** Whether a path reaches this forest node from its parent through any depth (//). */
	final boolean descendant;
	final List<XmlTreeNode> children = new ArrayList<XmlTreeNode>(2);
	private final List<String> names = new ArrayList<String>(1);
	/** For a node that only keeps the matching going: the forest node whose children it stands for. */
	final XmlTreeNode continuationOf;

	public XmlTreeNode(String nodeName, String namespace) {
		this(nodeName, namespace, false, null);
	}

	XmlTreeNode(String nodeName, String namespace, boolean descendant, XmlTreeNode continuationOf) {
		this.nodeName = nodeName;
		this.namespace = namespace;
		this.descendant = descendant;
		this.continuationOf = continuationOf;
	}

	/** @return the local name, "@" + the local name for an attribute */
	public String getNodeName() {
		return nodeName;
	}

	public String getNamespace() {
		return namespace;
	}

	/** @return whether a path of the forest ends here */
	public boolean isMatch() {
		return !names.isEmpty();
	}

	/** @return the names of the paths that end here (their alternate names) */
	public List<String> getNames() {
		return Collections.unmodifiableList(names);
	}

	void addName(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
	}

	boolean isAttribute() {
		return nodeName != null && nodeName.startsWith("@"); //$NON-NLS-1$
	}

	/** Whether this forest node (a step of a path) stands for the given document node. */
	boolean accepts(XmlTreeNode node) {
		if (isAttribute() != node.isAttribute()) {
			return false;
		}
		boolean anyName = ANY.equals(nodeName) || "@*".equals(nodeName); //$NON-NLS-1$
		if (!anyName && !nodeName.equals(node.getNodeName())) {
			return false;
		}
		if (namespace == null || ANY.equals(namespace)) {
			return true;
		}
		String other = node.getNamespace() == null ? "" : node.getNamespace(); //$NON-NLS-1$
		return namespace.equals(other);
	}

	/** The child of this forest node for that step, made when missing. */
	XmlTreeNode child(XmlPathNode step) {
		for (XmlTreeNode child : children) {
			if (child.descendant == step.isDescendant() && child.nodeName.equals(step.getNodeName())
					&& equal(child.namespace, step.getNamespace())) {
				return child;
			}
		}
		XmlTreeNode child = new XmlTreeNode(step.getNodeName(), step.getNamespace(), step.isDescendant(), null);
		children.add(child);
		return child;
	}

	boolean hasDescendantChildren() {
		for (XmlTreeNode child : children) {
			if (child.descendant) {
				return true;
			}
		}
		return false;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return nodeName;
	}
}
