/*
 * Stores an immutable, serializable snapshot of a task's timing: its next start date, the date it
 * last started and the node that created it. startTask returns a copy with a new start date
 * instead of changing the object.
 */
package com.ibm.team.repository.service.internal;

import java.io.Serializable;
import java.util.Date;

class TaskState implements Serializable {

    private static final long   serialVersionUID = 1745872445725831294L;

    private final Date          nextStartDate;
    private final Date          startedDate;
    private final String        createdOnNode;

    String getCreatedOnNode() {
        return createdOnNode;
    }

    /**
     * Either date may be null, and equals and hashCode handle that. equals calls
     * createdOnNode.equals, so it assumes the node id is not null.
     */
    TaskState(Date nextStartData, Date startedDate, String nodeID){
        this.nextStartDate = nextStartData;
        this.startedDate = startedDate;
        this.createdOnNode = nodeID;
    }

    public Date getNextStartDate() {
        return nextStartDate;
    }

    public Date getRunningDate() {
        return startedDate;
    }

    /**
     * The next start date and node are kept and only the started date is replaced. With a null
     * start date, startTask(now) returns an equal-except-start copy.
     */
    public TaskState startTask(Date dateStarted){
        return new TaskState(nextStartDate, dateStarted, createdOnNode);
    }

    /**
     * The node is left out here but included in equals. That stays consistent, because objects
     * that are equal also have equal dates and so equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nextStartDate == null) ? 0 : nextStartDate.hashCode());
        result = prime * result + ((startedDate == null) ? 0 : startedDate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TaskState other = (TaskState) obj;
        if (nextStartDate == null) {
            if (other.nextStartDate != null) {
                return false;
            }
        } else if (!nextStartDate.equals(other.nextStartDate)) {
            return false;
        }
        if (startedDate == null) {
            if (other.startedDate != null) {
                return false;
            }
        } else if (!startedDate.equals(other.startedDate)) {
            return false;
        }
        // Two states with the same dates but different creating nodes are therefore not equal.
        if (!this.createdOnNode.equals(other.createdOnNode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("Node: ").append(createdOnNode).append("   Next: ").append(nextStartDate).append("   Start: ")
                .append(startedDate).toString();
    }


}
