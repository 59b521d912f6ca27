/*
 * Represents a port source entry in the structural changes tree, identified by a single change set
 * wrapper together with the parent node's state.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;

public class StructuralChangesPortSourceNode extends StructuralChangesViewNode {

    private ChangeSetWrapper fChangeSetWrapper;

    public StructuralChangesPortSourceNode(FlowType type, ChangeSetWrapper changeSetWrapper) {
        super(type);
        fChangeSetWrapper = changeSetWrapper;
    }

    public ChangeSetWrapper getWrapper() {
        return fChangeSetWrapper;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null wrapper the local part is 31 * 1 + 0 = 31, and the parent's hash is then
        // added.
        result = prime * result + ((fChangeSetWrapper == null) ? 0 : fChangeSetWrapper.hashCode());
        return result + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class comparison rather than instanceof, so a subclass such as the original
        // port source node never equals an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        StructuralChangesPortSourceNode other = (StructuralChangesPortSourceNode)obj;
        if (fChangeSetWrapper == null) {
            if (other.fChangeSetWrapper != null)
                return false;
        } else if (!fChangeSetWrapper.equals(other.fChangeSetWrapper))
            return false;
        return super.equals(obj);
    }

}
