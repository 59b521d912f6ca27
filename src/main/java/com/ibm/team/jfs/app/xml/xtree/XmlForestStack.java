package com.ibm.team.jfs.app.xml.xtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * An {@link XmlForest} to which paths can be added for the time an element is read: paths
 * relative to the element, which match below it (or its attributes) until it ends. Each element
 * is {@link #push(List, List, XmlTreeNode)}ed after it is matched and {@link #pop()}ped when it
 * ends.
 */
public class XmlForestStack extends XmlForest {

	private final Stack<XmlTreeNode> layers = new Stack<XmlTreeNode>();

	/**
	 * Adds paths that start at the current element: a path made relative to a base path
	 * ({@link XmlPath#XmlPath(XmlPath, String, String)}) from below the base's steps, another path
	 * from its first step.
	 *
	 * @param newPaths the paths to add, maybe none
	 * @param matches what the current element got from {@link #matches(List, XmlTreeNode)}
	 * @param current the current element
	 * @return the matches of the current element, with what lets the new paths match below it
	 */
	public List<XmlTreeNode> push(List<XmlPath> newPaths, List<XmlTreeNode> matches, XmlTreeNode current) {
		if (newPaths == null || newPaths.isEmpty()) {
			layers.push(null);
			return matches;
		}
		XmlTreeNode layer = new XmlTreeNode(current.getNodeName(), current.getNamespace(), false, null);
		for (XmlPath path : newPaths) {
			graft(layer, path, path.getBaseLength());
		}
		layers.push(layer);
		List<XmlTreeNode> result = new ArrayList<XmlTreeNode>(matches);
		result.add(new XmlTreeNode(null, null, false, layer));
		return result;
	}

	/** Drops the paths added for the element that ends. */
	public void pop() {
		layers.pop();
	}
}
