package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IOperation;

/**
 * A value holder whose fields are fixed at construction. Any field may be null.
 */
public class Operation implements IOperation {
	
	private final String type;
	private final String status;
	private final Long scheduledTime;
	private final String taskInProgress;
	
	/**
	 * @param type the operation type
	 * @param status the operation status
	 * @param scheduledTime the scheduled time
	 * @param taskInProgress the task in progress
	 */
	public Operation(String type, String status, Long scheduledTime, String taskInProgress) { 
		this.type = type;
		this.status = status;
		this.scheduledTime = scheduledTime;
		this.taskInProgress = taskInProgress;
	}

	@Override
	public String getOperationType() {
		return type;
	}

	@Override
	public String getOperationStatus() {
		return status;
	}


	@Override
	public Long getScheduledTime() {
		return scheduledTime;
	}

	@Override
	public String getTaskInProgress() {
		return taskInProgress;
	}

	@Override
	public boolean equals(Object obj) {
		// Only another Operation can be equal, and only when all four fields match, with two nulls
		// counting as equal.
		if(obj instanceof Operation) {
			//Must explicitly check for nulls since the values may be null
			return checkEqual(type, ((Operation)obj).getOperationType()) 
				&& checkEqual(status, ((Operation)obj).getOperationStatus())
				&& checkEqual(scheduledTime, ((Operation)obj).getScheduledTime())
				&& checkEqual(taskInProgress, ((Operation)obj).getTaskInProgress());
		}
		return false;
	}
	
	private boolean checkEqual(Object left, Object right) {
		// Null-safe equality: two nulls are equal, and a null never equals a non-null value.
		return left == null ? right == null : left.equals(right);
	}

}
