/*
 * Records the outcome of a node operation: the id and type are copied out of the requested
 * INodeOperation and paired with a NodeOpStatus, and all three values are fixed at construction.
 */
package com.ibm.team.integration.lqe.lib.indexer;

public class NodeOperationStatus implements INodeOperationStatus {

    private final String uniqueId;

    private final NodeOpType type;

    private final NodeOpStatus status;

    public NodeOperationStatus(INodeOperation requestedOp, NodeOpStatus status) {
        if (requestedOp == null) {
            throw new IllegalArgumentException("Argument requestedOp must not be null"); //$NON-NLS-1$
        }

        if (status == null) {
            throw new IllegalArgumentException("Argument status must not be null"); //$NON-NLS-1$
        }

        // Only the id and type are kept, not requestedOp itself, so the status holds no reference
        // to the request object.
        this.uniqueId = requestedOp.getUniqueId();
        this.type = requestedOp.getType();
        this.status = status;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public NodeOpType getType() {
        return type;
    }

    @Override
    public NodeOpStatus getStatus() {
        return status;
    }

}
