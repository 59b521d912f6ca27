/*
 * Represents a container entry in the structural changes tree for one component, keyed by a change
 * set wrapper and an ordering number. The repository is read from the wrapper when the node is
 * built. Equality and hashing use only the wrapper, the order and the parent's state.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;

public class StructuralChangesEquivalentChangeSetsContainerNode extends StructuralChangesViewNode {

    private int fOrder;

    private ITeamRepository fRepo;

    private IComponent fComponent;

    private ChangeSetWrapper fChangeSetWrapper;

    public StructuralChangesEquivalentChangeSetsContainerNode(int order, FlowType type, IComponent component,
            ChangeSetWrapper changeSetWrapper) {
        super(type);
        this.fOrder = order;
        // The wrapper must be non-null here, because its repository is read once at construction
        // and kept in a field. getRepository returns that stored value and does not ask the
        // wrapper again.
        fRepo = changeSetWrapper.getRepository();
        this.fComponent = component;
        fChangeSetWrapper = changeSetWrapper;

    }

    public ITeamRepository getRepository() {
        return fRepo;
    }

    public IComponent getComponent() {
        return fComponent;
    }

    public int getOrder() {
        return fOrder;
    }

    public ChangeSetWrapper getWrapper() {
        return fChangeSetWrapper;
    }

    /**
     * Mirrors equals by leaving out the component and repository. Two containers for different
     * components with the same wrapper and order therefore hash and compare alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fChangeSetWrapper == null) ? 0 : fChangeSetWrapper.hashCode());
        result = prime * result + fOrder;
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
        StructuralChangesEquivalentChangeSetsContainerNode other = (StructuralChangesEquivalentChangeSetsContainerNode)obj;
        if (fChangeSetWrapper == null) {
            if (other.fChangeSetWrapper != null)
                return false;
        } else if (!fChangeSetWrapper.equals(other.fChangeSetWrapper))
            return false;
        if (fOrder != other.fOrder)
            return false;
        return super.equals(obj);
    }

}
