/*
 * Lists the child baselines under one baseline wrapper of a snapshot hierarchy, reusing the root
 * query's fetch and wrap steps. It overrides getChildren to return the children of the node held
 * in the wrapper's hierarchy data. It overrides getParentWrapper so that the new wrappers take
 * that data's configuration wrapper as their parent. The given wrapper must carry hierarchy data.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

public class HierarchicalSubBaselineQuery extends HierarchicalRootBaselineQuery {

	private BaselineWrapper fCurrentNode;

	public HierarchicalSubBaselineQuery(BaselineWrapper currentNode,
			IOperationRunner runner) {
		// Repository and snapshot are taken from the wrapper. When its parent snapshot is null,
		// the inherited fetch passes a null hierarchy to getChildren.
		super(currentNode.getRepository(), currentNode.getParentSnapshot(), runner);

		Assert.isNotNull(currentNode, "'BaselineWrapper currentNode' cannot be null."); //$NON-NLS-1$

		Assert.isTrue(currentNode.getHierarchyData() != null, "currentNode.getHierarchyData() cannot be null"); //$NON-NLS-1$
		fCurrentNode = currentNode;
	}

	@Override
	public String getName() {
		return Messages.HierarchicalRootBaselineQuery_JobName;
	}

	@Override
	protected Collection<IBaselineHierarchyNode> getChildren(
			IBaselineSetHierarchyResult snapshotHierarchy) {

		final Collection<IBaselineHierarchyNode> children = new ArrayList<IBaselineHierarchyNode>();
		BaselineHierarchyData data = fCurrentNode.getHierarchyData();
		if (data != null){
			// With no snapshot hierarchy, it uses the children already stored in the node's own
			// hierarchy data.
			if (snapshotHierarchy == null) {
				children.addAll(data.getHierarchyNode().getChildren());
				return children;
			}

			// Otherwise it searches the fetched hierarchy for the matching node, so the children
			// come from that latest fetch.
			final IBaselineHierarchyNode parentNode = fCurrentNode.getHierarchyData().getHierarchyNode();
			SubcomponentCommonUtils.visitHierarchy(snapshotHierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
				private boolean stopAllVisiting = false;

				public boolean visit(IHierarchyNode node) {
					// On a match it returns false and sets stopAllVisiting, which ends the walk
					// after the first match so the children are added only once.
					if(isSameHierarchyNode(node, parentNode)) {
						children.addAll(node.getChildren());
						stopAllVisiting = true;
						return false;
					}

					return true;
				}

				private boolean isSameHierarchyNode(IHierarchyNode node, IBaselineHierarchyNode parentNode) {
					// Nodes match only when they have the same component item id and equal
					// ancestor paths. The same component under different ancestors therefore
					// counts as a different node.
					if (node.getComponentHandle().sameItemId(parentNode.getComponentHandle()) &&
							node.getAncestorPath().equals(parentNode.getAncestorPath()))
						return true;

					return false;
				}

				public boolean stopAllVisiting() {
					return stopAllVisiting;
				}
			});
		}
		// Empty when no node matched, and the fetch then returns no wrappers.
		return children;
	}

	@Override
	protected IHierarchicalBaselineWrapper getParentWrapper() {
		// The new child wrappers take as their parent the configuration wrapper stored in this
		// node's hierarchy data.
		return fCurrentNode.getHierarchyData().getConfigurationWrapper();
	}

	@Override
	protected BaselineWrapper getCurrentNode() {
		return fCurrentNode;
	}

}
