package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

/**
 * Prunes leaves that fail the filter. Children are visited first, so a parent whose children were
 * all removed is a leaf by the time it is checked.
 */
public class FilteringNodeVisitor<T> extends DojoObject implements ITreeNodeVisitor<T> {

	private final INodeFilter<T> _filter;

	public interface INodeFilter<T> {
		boolean include(TreeNode<T> node);
	}

	public FilteringNodeVisitor(INodeFilter<T> filter) {
		_filter= filter;
	}

	@Override
	public ITreeNodeVisitor<T> visit(TreeNode<T> node) {
		// We have to copy the array (slice) because a child node might remove itself
		// from the current node when we call accept() and that would cause us
		// to skip over some nodes to visit.
		TreeNode[] children = JSArrays.slice(node.getChildren(), 0);
		for (TreeNode<T> child : children) {
			child.accept(this);
		}
		// The root is never removed, and a node that still has children is kept even if it fails
		// the filter.
		if (node.getChildren().length == 0 && node.getParent() != null && !_filter.include(node)) {
			node.getParent().removeChild(node);
		}
		return this;
	}
}
