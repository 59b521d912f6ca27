/*
 * Snapshot of an operation's progress: it copies id, type and scheduled time from the requested
 * IOperation, adds a status and the task in progress, and stamps its own creation time. Every
 * field is final, so a changed status needs a new instance.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import java.util.Date;

public class OperationStatus implements IOperationStatus {

    private final String uniqueId;

    private final OpType type;

    private final Long scheduledTime;

    private final long timestamp;

    private final OpStatus status;

    private final OpTask taskInProgress;

    public OperationStatus(IOperation requestedOp, OpStatus status, OpTask taskInProgress) {
        if (requestedOp == null) {
            throw new IllegalArgumentException("Argument requestedOp must not be null"); //$NON-NLS-1$
        }

        if (status == null) {
            throw new IllegalArgumentException("Argument status must not be null"); //$NON-NLS-1$
        }

        if (taskInProgress == null) {
            throw new IllegalArgumentException("Argument taskInProgress must not be null"); //$NON-NLS-1$
        }

        this.uniqueId = requestedOp.getUniqueId();
        this.type = requestedOp.getType();
        // Copied without a null check, so a request without a scheduled time gives a null here.
        this.scheduledTime = requestedOp.getScheduledTime();
        this.status = status;
        this.taskInProgress = taskInProgress;
        // Milliseconds since the epoch, taken when this status object is built, not when the
        // requested operation was created or scheduled.
        this.timestamp = new Date().getTime();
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

    @Override
    public OpStatus getStatus() {
        return status;
    }

    @Override
    public OpTask getTaskInProgress() {
        return taskInProgress;
    }

    /**
     * @return the timestamp
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

}
