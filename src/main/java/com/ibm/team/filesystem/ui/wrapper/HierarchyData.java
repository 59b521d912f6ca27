/*
 * Holds one wrapper's place in a tree: the hierarchy node it mirrors, its parent wrapper, and its
 * list of child wrappers. The constructor checks that the node and the wrapper refer to the same
 * item, and setChildren later fills in the child list after checking it against the node's own
 * children. Each child must already have its hierarchy data, with this wrapper as parent, before
 * setChildren is called, because the check reads each child's getParent(). Cycle queries are
 * passed straight to the node.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IHierarchyNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Maintains the hierarchy node and parent and child hierarchy data for the IConfigurationWrapper.  
 */
public abstract class HierarchyData<N extends IHierarchyNode, H extends IItemHandle, W extends IConfigurationWrapper> {
    private N fNode;
    private W fParent;
    private W fSelf;
    /**
     * Starts empty and is replaced as a whole by setChildren, which stores the given list itself,
     * so getChildren returns that same list.
     */
    private List<W> fChildren;

    /**
     * A null parent is allowed and is what makes isRoot return true.
     */
    public HierarchyData(N node, W parent, W self) {
        Assert.isNotNull(node, "node cannot be null."); //$NON-NLS-1$
        Assert.isNotNull(self, "self cannot be null."); //$NON-NLS-1$
        Assert.isTrue(self.getWrappedItemHandle().sameItemId(node.getElementHandle()), "node and self must represent the same component."); //$NON-NLS-1$
        fNode = node;
        fParent = parent;
        fSelf = self;
        fChildren = new ArrayList<W>();
    }

    public void setChildren(List<W> children) {
        // A null list leaves the current children unchanged.
        if (children != null) {
            // A set is used, so duplicate child IDs in the node count once: node children A, A, B
            // give two IDs, and exactly two wrappers must be passed.
            Set<UUID> childrenUuids = new HashSet<UUID>();
            for (IHierarchyNode childNode : fNode.getChildren()) {
                UUID childUuid = childNode.getElementHandle().getItemId();
                childrenUuids.add(childUuid);
            }

            Assert.isTrue(children.size() == childrenUuids.size());
            for (W childWrapper : children) {
                Assert.isTrue(childrenUuids.contains(childWrapper.getWrappedItemHandle().getItemId()));
                // Reads the child's hierarchy data, so createHierarchyData must have been called
                // on each child first, naming this wrapper's item as its parent.
                Assert.isTrue(fSelf.getWrappedItemHandle().sameItemId(childWrapper.getHierarchyData().getParent().getWrappedItemHandle()));
            }
            fChildren = children;
        }
    }

    public W getConfigurationWrapper() {
        return fSelf;
    }

    public W getParent() {
        return fParent;
    }

    public boolean isRoot() {
        if (getParent() == null) {
            return true;
        }
        return false;
    }

    public List<W> getChildren() {
        return fChildren;
    }

    public boolean isInCycle() {
        return fNode.isInCycle();
    }

    public boolean isBranchContainsCycles() {
        return fNode.isBranchContainsCycles();
    }

    public N getHierarchyNode() {
        return fNode;
    }
}
