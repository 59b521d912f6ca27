/*
 * Loads the direct children of one component node in a workspace hierarchy, reusing the parent
 * class's fetchResult flow. The constructor takes the workspace connection from the current
 * wrapper, so no new connection is opened. getChildren walks the full hierarchy result to find the
 * node matching the current one and returns its children. getParentWrapper and getCurrentNode
 * expose the current node, so lock events, move lookups and child parent links are made relative
 * to it.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class HierarchicalSubComponentQuery extends HierarchicalRootComponentQuery {

    private WorkspaceComponentWrapper fCurrentNode;

    public HierarchicalSubComponentQuery(WorkspaceComponentWrapper currentNode, IOperationRunner runner) {
        super(currentNode.getRepository(), currentNode.getWorkspace(), runner);

        Assert.isNotNull(currentNode, "'WorkspaceComponentWrapper currentNode' cannot be null."); //$NON-NLS-1$
        // Hierarchy data is required because getChildren and getParentWrapper both read it.
        Assert.isTrue(currentNode.getHierarchyData() != null,
                "currentNode.getHierarchicalComponentData() cannot be null"); //$NON-NLS-1$

        fCurrentNode = currentNode;
        // With the connection already set, fetchResult skips opening one and so never calls
        // attachListeners for this query.
        fWsConnection = currentNode.getWorkspaceConnection();
    }

    public HierarchicalSubComponentQuery(WorkspaceComponentWrapper currentNode,
            ComponentHierarchyCompareResult compareResult, IOperationRunner runner) {
        this(currentNode, runner);
        fCompareResult = compareResult;
    }

    /**
     * @param currentNode
     * @param compareResult
     * @param structuralChangesMap
     * @param runner
     */
    public HierarchicalSubComponentQuery(WorkspaceComponentWrapper currentNode,
            ComponentHierarchyCompareResult compareResult,
            Map<UUID, StructuralChangesComponentNode> structuralChangesMap, IOperationRunner runner) {
        this(currentNode, compareResult, runner);
        fStructuralChangesMap = structuralChangesMap;
    }

    @Override
    public String getName() {
        return Messages.HierarchicalSubComponentQuery_Name;
    }

    @Override
    protected Collection<IComponentHierarchyNode> getChildren(IComponentHierarchyResult hierarchy) {
        final Collection<IComponentHierarchyNode> children = new ArrayList<IComponentHierarchyNode>();
        if (fCurrentNode.getHierarchyData() != null) {
            final IComponentHierarchyNode parentNode = fCurrentNode.getHierarchyData().getHierarchyNode();
            SubcomponentCommonUtils.IHierarchyVisitor visitor = new SubcomponentCommonUtils.IHierarchyVisitor() {
                private boolean stopAllVisiting = false;

                @Override
                public boolean visit(IHierarchyNode node) {
                    // Matching on ancestor path as well as item id selects the one occurrence the
                    // current node stands for when a component appears under more than one parent.
                    if (isSameHierarchyNode(node, parentNode)) {
                        children.addAll(node.getChildren());
                        stopAllVisiting = true;
                        // Returning false keeps the walk from descending into the matched node.
                        // The flag set just before ends the whole walk after the first match.
                        return false;
                    }
                    return true;
                }

                private boolean isSameHierarchyNode(IHierarchyNode node, IComponentHierarchyNode parentNode) {
                    if (node.getComponentHandle().sameItemId(parentNode.getComponentHandle())
                            && node.getAncestorPath().equals(parentNode.getAncestorPath())) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean stopAllVisiting() {
                    return stopAllVisiting;
                }
            };
            SubcomponentCommonUtils.visitHierarchy(hierarchy, visitor);
        }
        return children;

    }

    @Override
    protected IHierarchicalComponentWrapper getParentWrapper() {
        // The parent's configuration wrapper becomes the parent passed to each child's hierarchy
        // data, and its component id is the one sent in the lock event.
        return fCurrentNode.getHierarchyData().getConfigurationWrapper();
    }

    @Override
    protected WorkspaceComponentWrapper getCurrentNode() {
        // Supplies the parent handle used for move lookups in structural-changes mode.
        return fCurrentNode;
    }
}
