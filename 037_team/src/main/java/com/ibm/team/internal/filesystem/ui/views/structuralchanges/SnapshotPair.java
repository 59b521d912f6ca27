/*
 * Immutable holder of an incoming and an outgoing snapshot id that get() selects by flow type.
 * Equality and hashing compare both ids, and either may be null.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;

public class SnapshotPair {
    private SnapshotId incoming;
    private SnapshotId outgoing;
    
    /**
     * The incoming id comes first here, the reverse of the order used by
     * SnapshotCompareInput.create.
     */
    public SnapshotPair(SnapshotId incoming, SnapshotId outgoing) {
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    /**
     * Only Incoming and Outgoing are accepted; any other flow type throws
     * IllegalArgumentException.
     */
    public SnapshotId get(FlowType flow) {
        if (flow == FlowType.Incoming) return incoming;
        if (flow == FlowType.Outgoing) return outgoing;
        
        throw new IllegalArgumentException("Expecting flow type of Incoming or Outgoing"); //$NON-NLS-1$
    }

    public SnapshotId getIncoming() {
        return incoming;
    }

    public SnapshotId getOutgoing() {
        return outgoing;
    }

    /**
     * Null ids contribute 0, matching equals(), which treats two null ids as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((incoming == null) ? 0 : incoming.hashCode());
        result = prime * result + ((outgoing == null) ? 0 : outgoing.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SnapshotPair other = (SnapshotPair) obj;
        if (incoming == null) {
            if (other.incoming != null)
                return false;
        } else if (!incoming.equals(other.incoming))
            return false;
        if (outgoing == null) {
            if (other.outgoing != null)
                return false;
        } else if (!outgoing.equals(other.outgoing))
            return false;
        return true;
    }
}
