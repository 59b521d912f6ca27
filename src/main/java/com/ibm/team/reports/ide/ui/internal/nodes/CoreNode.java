package com.ibm.team.reports.ide.ui.internal.nodes;

import com.ibm.team.reports.common.ICoreDescriptor;

/**
 * A node wrapped around a core item
 */
public class CoreNode {

    /**
     * The core descriptor
     */
    private final ICoreDescriptor descriptor;
    
    /**
     * Creates a new node
     * 
     * @param descriptor the core descriptor
     */
    public CoreNode(ICoreDescriptor descriptor) {
        // Rejecting null here lets hashCode and equals use the descriptor without further checks.
        if (descriptor == null)
            throw new IllegalArgumentException();
        this.descriptor = descriptor;
    }
    
    /**
     * @return the core descriptor
     */
    public ICoreDescriptor getDescriptor() {
        return this.descriptor;
    }
    
    @Override
    public int hashCode() {
        // Hashes only the item ID, which matches equals because equals compares item IDs rather
        // than item states.
        return this.descriptor.getItemId().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof CoreNode) {
            CoreNode other = (CoreNode)obj;
            return other.getDescriptor().sameItemId(this.descriptor);
        } else {
            return false;
        }
    }
    
}
