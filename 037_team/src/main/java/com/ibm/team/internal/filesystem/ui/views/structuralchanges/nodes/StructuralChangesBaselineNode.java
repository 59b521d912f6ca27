/*
 * Represents one baseline entry in the structural changes tree, built once through its constructor
 * and then only read. It keeps two baseline ids, a display wrapper, an ordering number, a set of
 * change set ids and a namespace, and each getter returns the very reference the constructor was
 * given. Node identity rests on the two baseline ids together with whatever the parent node
 * compares. The wrapper, order, change set ids and namespace play no part in equals or hashCode.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Set;

public class StructuralChangesBaselineNode extends StructuralChangesViewNode {

    private int order;

    private ItemId<IBaseline> currentBaseline;

    private ItemId<IBaseline> previousBaseline;

    private BaselineWrapper wrapper;

    /**
     * Stored and returned as the same set object, so changes the caller makes to that set after
     * construction show through getPermittedChangeSets.
     */
    private Set<ItemId<IChangeSet>> permittedChangeSets;

    private ItemNamespace namespace;

    public StructuralChangesBaselineNode(int order, BaselineWrapper wrapper, ItemId<IBaseline> baseline,
            ItemId<IBaseline> previousBaseline, FlowType type, Set<ItemId<IChangeSet>> changeSets,
            ItemNamespace namespace) {
        super(type);
        currentBaseline = baseline;
        this.previousBaseline = previousBaseline;
        this.wrapper = wrapper;
        this.order = order;
        permittedChangeSets = changeSets;
        this.namespace = namespace;
    }

    public int getOrder() {
        return order;
    }

    public Set<ItemId<IChangeSet>> getPermittedChangeSets() {
        return permittedChangeSets;
    }

    public BaselineWrapper getWrapper() {
        return wrapper;
    }

    public ItemId<IBaseline> getCurrentBaseline() {
        return currentBaseline;
    }

    public ItemId<IBaseline> getPreviousBaseline() {
        return previousBaseline;
    }

    /**
     * Hashes the same two ids that equals compares, so equal nodes get equal hashes. With both ids
     * null the local part is 31 * (31 * 1 + 0) + 0 = 961, and the parent's hash is then added.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((currentBaseline == null) ? 0 : currentBaseline.hashCode());
        result = prime * result + ((previousBaseline == null) ? 0 : previousBaseline.hashCode());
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
        StructuralChangesBaselineNode other = (StructuralChangesBaselineNode)obj;
        if (currentBaseline == null) {
            if (other.currentBaseline != null)
                return false;
        } else if (!currentBaseline.equals(other.currentBaseline))
            return false;
        if (previousBaseline == null) {
            if (other.previousBaseline != null)
                return false;
        } else if (!previousBaseline.equals(other.previousBaseline))
            return false;
        return super.equals(obj);
    }

    public ItemNamespace getNamespace() {
        return namespace;
    }

}
