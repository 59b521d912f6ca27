/*
 * Represents one change set entry in the structural changes tree, holding its wrapper, an ordering
 * number, a namespace and a count of inaccessible changes. Identity combines the wrapper with the
 * order, so the same wrapper placed at two positions yields two distinct nodes.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;

public class StructuralChangesChangeSetNode extends StructuralChangesViewNode {

    private int order;

    /**
     * Starts at zero and changes only through setInaccessibleChanges. It is left out of equals and
     * hashCode, so updating it never moves a node within a hashed collection.
     */
    private int inaccessibleChanges;

    private ChangeSetWrapper changeSetWrapper;

    private ItemNamespace namespace;

    public StructuralChangesChangeSetNode(int order, FlowType type, ItemNamespace namespace, ChangeSetWrapper changeSetWrapper) {
        super(type);
        this.order = order;
        inaccessibleChanges = 0;
        this.changeSetWrapper = changeSetWrapper;
        this.namespace = namespace;
    }

    public ChangeSetWrapper getWrapper() {
        return changeSetWrapper;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        // With a null wrapper and order 2 the local part is 31 * (31 * 1 + 0) + 2 = 963, and the
        // parent's hash is then added.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((changeSetWrapper == null) ? 0 : changeSetWrapper.hashCode());
        result = prime * result + order;
        return result + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StructuralChangesChangeSetNode other = (StructuralChangesChangeSetNode)obj;
        if (changeSetWrapper == null) {
            if (other.changeSetWrapper != null)
                return false;
        } else if (!changeSetWrapper.equals(other.changeSetWrapper))
            return false;
        if (order != other.order)
            return false;
        return super.equals(obj);
    }

    public ItemNamespace getNamespace() {
        return namespace;
    }

    public int getInaccessibleChanges() {
        return inaccessibleChanges;
    }

    public void setInaccessibleChanges(int inaccessibleChanges) {
        this.inaccessibleChanges = inaccessibleChanges;

    }
}
