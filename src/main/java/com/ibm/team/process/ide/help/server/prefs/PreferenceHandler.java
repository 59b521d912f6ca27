package com.ibm.team.process.ide.help.server.prefs;

import org.eclipse.jface.preference.IPreferenceNode;

/**
 * Helpers for locating and rearranging preference nodes.
 */
public class PreferenceHandler {

	/**
	 * This method finds the appropriate page for the id given and returns it
	 * from the nodes provided.
	 * @param id
	 * @param nodes
	 * @return page
	 */
	public static IPreferenceNode getPageNode(String id, IPreferenceNode[] nodes) {
		// This is a depth-first search: each node is checked before its subtree, so the first
		// match in that order wins; it returns null when nothing matches.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].getId().equals(id))
				return nodes[i];
			IPreferenceNode page = getPageNode(id, nodes[i].getSubNodes());
			if (page != null)
				return page;
		}
		return null;
	}

	/**
	 * This method returns the parent page of the page it was passed.
	 * @param id
	 * @param nodes
	 * @return parent of page
	 */
	public static IPreferenceNode getPageParentNode(String id, IPreferenceNode[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			// findSubNode checks only direct children; deeper levels are reached by the recursion
			// below.
			if (nodes[i].findSubNode(id) != null)
				return nodes[i];
			IPreferenceNode page = getPageParentNode(id, nodes[i].getSubNodes());
			if (page != null)
				return page;
		}
		return null;
	}
	
	public static void adoptPageKids(IPreferenceNode parent, IPreferenceNode child) {
		IPreferenceNode[] nodes = parent.getSubNodes();
		for (int i = 0; i < nodes.length; i++) {
			// Nodes are added to child without being removed from parent, so both then list them.
			child.add(nodes[i]);
		}
	}

}
