package com.ibm.team.jfs.app.xml.xtree;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of {@link XmlPath}s, grafted into one tree of their steps, that the nodes of an XML
 * document are matched against while the document is read from start to end (as with SAX):
 * each element is matched with {@link #matches(List, XmlTreeNode)} given the list its parent got,
 * and each attribute given the list its element got.
 */
public class XmlForest {

	/** The forest node above the first steps of all paths. */
	final XmlTreeNode root = new XmlTreeNode(null, null, false, null);

	private XmlTreeNode documentRoot;

	public XmlTreeNode getDocumentRoot() {
		return documentRoot;
	}

	public void setDocumentRoot(XmlTreeNode documentRoot) {
		this.documentRoot = documentRoot;
	}

	/** Adds a path; its matches are reported by its alternate name. */
	public void graft(XmlPath path) {
		graft(root, path, 0);
	}

	public void graft(List<XmlPath> paths) {
		for (XmlPath path : paths) {
			graft(path);
		}
	}

	/** Adds the steps of the path from the given one on below the given forest node. */
	static void graft(XmlTreeNode top, XmlPath path, int fromStep) {
		if (path.size() <= fromStep) {
			return;
		}
		XmlTreeNode node = top;
		for (int i = fromStep; i < path.size(); i++) {
			node = node.child(path.get(i));
		}
		node.addName(path.getAlternateName());
	}

	/**
	 * Matches a node of the document.
	 *
	 * @param parentMatches what the parent element got from this method, null for the document
	 *            element
	 * @param current the element or attribute ("@" + its local name)
	 * @return the forest nodes the node matches, where those that end a path are matches (
	 *         {@link XmlTreeNode#isMatch()}), and others that only keep the matching going for
	 *         its children; to be passed on for the children and attributes of the node
	 */
	public List<XmlTreeNode> matches(List<XmlTreeNode> parentMatches, XmlTreeNode current) {
		List<XmlTreeNode> result = new ArrayList<XmlTreeNode>();
		for (XmlTreeNode first : root.children) {
			// paths that may start at any depth; the others only at the document element
			if ((first.descendant || parentMatches == null) && first.accepts(current)) {
				add(result, first);
			}
		}
		if (parentMatches != null) {
			for (XmlTreeNode parent : parentMatches) {
				XmlTreeNode node = parent.continuationOf != null ? parent.continuationOf : parent;
				for (XmlTreeNode child : node.children) {
					if (child.accepts(current)) {
						add(result, child);
					}
				}
				if (!current.isAttribute() && node.hasDescendantChildren()) {
					// the steps that may lie at any depth below it stay open for the children
					add(result, continuation(result, node));
				}
			}
		}
		return result;
	}

	/** The node that keeps the matching going below the given forest node. */
	static XmlTreeNode continuation(List<XmlTreeNode> in, XmlTreeNode node) {
		for (XmlTreeNode held : in) {
			if (held.continuationOf == node) {
				return held;
			}
		}
		return new XmlTreeNode(null, null, false, node);
	}

	private static void add(List<XmlTreeNode> list, XmlTreeNode node) {
		for (XmlTreeNode held : list) {
			if (held == node) {
				return;
			}
		}
		list.add(node);
	}
}
