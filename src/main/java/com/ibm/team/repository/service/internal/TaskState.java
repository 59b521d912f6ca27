package com.ibm.team.repository.service.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * Value object: fields are final, and a start is recorded by creating a new instance through
 * startTask.
 */
class TaskState implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1745872445725831294L;

	private final Date nextStartDate;

	private final Date startedDate;

	private final String createdOnNode;

	String getCreatedOnNode() {
		return createdOnNode;
	}

	TaskState(Date nextStartData, Date startedDate, String nodeID) {
		this.nextStartDate = nextStartData;
		this.startedDate = startedDate;
		this.createdOnNode = nodeID;
	}

	/**
	 * @return the nextStartDate
	 */
	public Date getNextStartDate() {
		return nextStartDate;
	}

	/**
	 * @return the startedDate
	 */
	public Date getRunningDate() {
		return startedDate;
	}

	/**
	 * This function will create a new TaskState containing the exact same data as the current state with
	 * an exception of the started Date, which will take the specified date as its value.
	 */
	public TaskState startTask(Date dateStarted) {
		// The original instance is left unchanged; the Date objects are shared with it, not
		// copied.
		return new TaskState(this.nextStartDate, dateStarted, this.createdOnNode);
	}
	
	@Override
	public int hashCode() {
		// Only the two dates are hashed; objects that are equal also match on these, so the hash
		// stays consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nextStartDate == null) ? 0 : nextStartDate.hashCode());
		result = prime * result + ((startedDate == null) ? 0 : startedDate.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TaskState other = (TaskState) obj;
		if (nextStartDate == null) {
			if (other.nextStartDate != null)
				return false;
		} else if (!nextStartDate.equals(other.nextStartDate))
			return false;
		if (startedDate == null) {
			if (other.startedDate != null)
				return false;
		} else if (!startedDate.equals(other.startedDate))
			return false;
		// createdOnNode must be non-null here, or this comparison throws NullPointerException.
		if (!createdOnNode.equals(other.createdOnNode))
			return false;
		return true;
	}
}
