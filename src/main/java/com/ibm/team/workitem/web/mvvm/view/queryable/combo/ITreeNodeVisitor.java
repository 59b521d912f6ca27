/*
 * Callback applied to a tree node that returns a visitor for further visits.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

public interface ITreeNodeVisitor<T> {
	ITreeNodeVisitor<T> visit(TreeNode<T> node);
}
