/*
 * Lists the direct children of one already-wrapped node in a workspace's component hierarchy,
 * reusing the parent query's fetch and wrap path. It takes that node's existing workspace
 * connection, replaces getChildren with a search for the node, and makes the node's configuration
 * wrapper the parent of every child wrapper.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

/**
 * Query made to retrieve children of the given componentHandle
 *
 */
public class HierarchicalSubComponentQuery extends HierarchicalRootComponentQuery {
	
	/**
	 * Node whose children are listed; it must carry hierarchy data.
	 */
	private WorkspaceComponentWrapper fCurrentNode;

	public HierarchicalSubComponentQuery(WorkspaceComponentWrapper currentNode, IOperationRunner runner) {
		super(currentNode.getRepository(), currentNode.getWorkspace(), runner);
		Assert.isNotNull(currentNode, "'WorkspaceComponentWrapper currentNode' cannot be null.");
		Assert.isTrue(currentNode.getHierarchyData() != null, "currentNode.getHierarchicalComponentData() cannot be null");
		this.fCurrentNode = currentNode;
		// Because the connection is already set, fetchResult skips opening one.
		this.fWsConnection = currentNode.getWorkspaceConnection(); 
	}
	
	@Override
	public String getName() {
		return Messages.HierarchicalSubComponentQuery_Name;
	}

	@Override
	protected Collection<IComponentHierarchyNode> getChildren(
			IComponentHierarchyResult hierarchy) {
		final Collection<IComponentHierarchyNode> children = new ArrayList<IComponentHierarchyNode>();
		if (fCurrentNode.getHierarchyData() != null) {
			final IComponentHierarchyNode parentNode = fCurrentNode.getHierarchyData().getHierarchyNode();
			// A node matches only when both its component id and its ancestor path are equal, so
			// the same component reached through a different parent is not confused with it. The
			// first match adds its children, stops descent and ends the whole walk. With no match,
			// the list stays empty.
			SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
				private boolean stopAllVisiting = false;
				
				public boolean visit(IHierarchyNode node) {
					if (isSameHierarchyNode(node, parentNode)){
						children.addAll(node.getChildren());
						stopAllVisiting = true;
						
						return false;
					}
					
					return true;
				}
				
				private boolean isSameHierarchyNode(  IHierarchyNode node, IComponentHierarchyNode parentNode) {
					if (node.getComponentHandle().sameItemId(parentNode.getComponentHandle())
							&& node.getAncestorPath().equals(parentNode.getAncestorPath()))
						return true;
					
					return false;
				}
				
				public boolean stopAllVisiting() {
					return stopAllVisiting;
				}
				
			});
				
		}
		
		return children;
	}

	@Override
	protected IHierarchicalComponentWrapper getParentWrapper() {
		// A non-null parent sends fetchResult down the single-component lock path.
		return  fCurrentNode.getHierarchyData().getConfigurationWrapper();
	}
}
