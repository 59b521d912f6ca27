/*
 * Answers whether a single selected workspace component has subcomponents, or locked nodes in its
 * hierarchy, and adds components to a lock operation. Both paths fetch the component hierarchy
 * from the workspace connection and walk it with SubcomponentCommonUtils.visitHierarchy, whose
 * visitors return true to keep walking. Subclasses decide how one component joins the operation
 * through basicAddComponent, and addComponentHierarchy calls it for the root and every descendant.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.util.Collections;
import java.util.List;

/**
 * Superclass for actions that add workspace components to a lock operation.
 */
public abstract class WorkspaceComponentAction extends AbstractActionDelegate {

	protected boolean hasChildren(List<? extends WorkspaceComponentWrapper> wrappers) {
		return hasChildren(wrappers, false);
	}

	protected boolean hasLockedChildren(List<? extends WorkspaceComponentWrapper> wrappers) {
		return hasChildren(wrappers, true);
	}
	
	protected boolean hasChildren(List<? extends WorkspaceComponentWrapper> wrappers, final boolean onlyLocked) {
		// One-element arrays let the anonymous visitor write results back, because captured locals
		// must be final.
		final boolean[] result = new boolean[1];
		final int[] visitCount = new int[1];
		// A selection of zero or several components skips the walk and leaves the count at zero,
		// so it always yields false.
		if (wrappers.size() == 1) {
			final WorkspaceComponentWrapper wrapper = wrappers.get(0);
			IComponentHierarchyResult hierarchy = wrapper.getWorkspaceConnection().getComponentHierarchy(Collections.singletonList(wrapper.getComponentHandle()));
			SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
				@Override
				public boolean visit(IHierarchyNode node) {
					visitCount[0]++;
					// The locked test runs on every visited node, the root included. One hit sets
					// the flag, and the walk still continues, so visitCount ends as the full node
					// count.
					if (onlyLocked && wrapper.getWorkspaceConnection().isLocked(node.getComponentHandle())) {
						result[0] = true;
					}
					return true;
				}
			});			
		}
		
		// the root itself is always visited, so more than one visit means there are children
		if ((result[0] || !onlyLocked) && visitCount[0] > 1) {
			return true;
		}

		return false;
	}
	
	/**
	 * Adds one component to the operation and returns the operation to use next; addComponent and
	 * addComponentHierarchy both route through it.
	 */
	protected abstract AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component);

	protected AbstractLockOperation addComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component) {
		return basicAddComponent(operation, connection, component);
	}

	protected AbstractLockOperation addComponentHierarchy(final AbstractLockOperation operation, final IWorkspaceConnection stream, IComponentHandle parent) {
		IComponentHierarchyResult hierarchy = stream.getComponentHierarchy(Collections.singletonList(parent));
		SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
			@Override
			public boolean visit(IHierarchyNode node) {
				// Each node, root included, is added to the same operation object that this method
				// returns.
				basicAddComponent(operation, stream, node.getComponentHandle());
				return true;
			}
		});
		return operation;
	}

}
