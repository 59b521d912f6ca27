/*
 * Builds the flow viewpoint tree from a root conf. Each conf's children, after applyFilters, are
 * added once. Recursion goes only through mutable confs, so immutable confs appear as leaves. A
 * visited list is reset on each buildTreeView call and stops cycles and duplicate entries.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.util.Tree;

import java.util.ArrayList;
import java.util.Collection;

public class ExplorerViewFlow extends ExplorerViewpoint {

	/**
	 * The list is instance state shared across the recursion; contains does a linear equals scan.
	 */
	Collection<Conf> visited;

	@Override
	public String getViewpointName() {
		return viewpointName();
	}

	public static String viewpointName() {
		return "flow";
	}

	@Override
	public Tree<Conf> buildTreeView(Conf root) {
		visited = new ArrayList<Conf>();
		visited.add(root);
		Tree<Conf> tree = new Tree<Conf>(root);
		addChildren(tree, tree.root);
		return tree;
	}

	private void addChildren(Tree<Conf> tree, Tree.Node<Conf> parent) {
		// This is the opposite test to the dependency viewpoint, so the two views expand disjoint
		// kinds of confs.
		if (!parent.data.mutable)
			return;
		Collection<Conf> children = ExplorerUtils.getChildren(parent.data);
		children = applyFilters(children);
		for (Conf child : children) {
			if (!visited.contains(child)) {
				visited.add(child);
				Tree.Node<Conf> node = new Tree.Node<Conf>(parent, child);
				addChildren(tree, node);
			}
		}
	}

}
