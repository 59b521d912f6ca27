/*
 * Builds the dependency viewpoint tree from a root conf by recursive descent. Each conf's
 * children, after applyFilters, are added once. Recursion goes only through immutable confs, so
 * mutable confs appear as leaves. A visited list is reset on each buildTreeView call and keeps
 * cycles from recursing.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.util.Tree;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("unused")
public class ExplorerViewDependency extends ExplorerViewpoint {

	public ExplorerViewDependency () {
		throw new ServerRuntimeException("Not Implemented!");
	}
	
	/**
	 * The list is instance state shared by the whole recursion, so two concurrent buildTreeView
	 * calls on one instance would share it; contains scans it by equals.
	 */
	Collection<Conf> visited;

	@Override
	public String getViewpointName() {
		return viewpointName();
	}

	public static String viewpointName() {
		return "dependency";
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
		// A mutable conf is still added by its parent but its own children are not expanded.
		if (parent.data.mutable)
			return;
		Collection<Conf> children = ExplorerUtils.getChildren(parent.data);
		children = applyFilters(children);
		for (Conf child : children) {
			// A conf reachable by two paths is placed under whichever parent reaches it first.
			if (!visited.contains(child)) {
				visited.add(child);
				Tree.Node<Conf> node = new Tree.Node<Conf>(parent, child);
				addChildren(tree, node);
			}
		}
	}

}
