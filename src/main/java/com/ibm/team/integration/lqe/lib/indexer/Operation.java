/*
 * Immutable requested operation with an id, an OpType and an optional scheduled time; the first
 * two constructors chain to the last, which checks the required fields.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import java.util.UUID;

public class Operation implements IOperation {

    private final String uniqueId;

    private final OpType type;

    private final Long scheduledTime;

    public Operation(OpType type) {
        // Passes a null scheduled time through; unlike id and type it is never checked, so
        // getScheduledTime may return null.
        this(type, null);
    }

    public Operation(OpType type, Long scheduledTime) {
        this(UUID.randomUUID().toString(), type, scheduledTime);
    }

    /**
     * Takes an explicit id, so an operation can be rebuilt with an id it already had instead of a
     * new random one.
     */
    public Operation(String uniqueId, OpType type, Long scheduledTime) {
        if (uniqueId == null) {
            throw new IllegalArgumentException("Argument uniqueId must not be null"); //$NON-NLS-1$
        }

        if (type == null) {
            throw new IllegalArgumentException("Argument type must not be null"); //$NON-NLS-1$
        }

        this.uniqueId = uniqueId;
        this.type = type;
        this.scheduledTime = scheduledTime;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public OpType getType() {
        return type;
    }

    @Override
    public Long getScheduledTime() {
        return scheduledTime;
    }

}
