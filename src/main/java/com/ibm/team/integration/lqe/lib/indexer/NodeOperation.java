/*
 * Immutable description of a requested node operation, made of a unique id and a NodeOpType, both
 * required to be non-null. Callers that have no id use the one-argument constructor, which
 * generates one.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import java.util.UUID;

public class NodeOperation implements INodeOperation {

    private final String uniqueId;

    private final NodeOpType type;

    public NodeOperation(NodeOpType type) {
        // Each call draws a new random UUID string, so two operations of the same type built this
        // way still get different ids.
        this(UUID.randomUUID().toString(), type);
    }

    /**
     * 
     * @param uniqueId
     *            The unique id for this operation
     * @param type
     *            The type for this operation
     */
    public NodeOperation(String uniqueId, NodeOpType type) {
        if (uniqueId == null) {
            throw new IllegalArgumentException("Argument uniqueId must not be null"); //$NON-NLS-1$
        }

        if (type == null) {
            throw new IllegalArgumentException("Argument type must not be null"); //$NON-NLS-1$
        }

        this.uniqueId = uniqueId;
        this.type = type;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public NodeOpType getType() {
        return type;
    }

}
