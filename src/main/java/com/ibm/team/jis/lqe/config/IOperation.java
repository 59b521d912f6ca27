/*
 * Describes a requested operation by its type, status, scheduled time and task in progress. The
 * constants name three operation types and two tasks.
 */
package com.ibm.team.jis.lqe.config;

public interface IOperation {

	public static final String TYPE_INITIALINDEXING = "INITIALINDEX";
	public static final String TYPE_REINDEX = "REINDEX";
	public static final String TYPE_REMOVE = "REMOVE";
	
	public static final String TASK_DELETE = "DELETE";
	public static final String TASK_INDEX = "INDEX";
	
	public String getOperationType();
	
	public String getOperationStatus();
	
	/**
	 * A boxed Long, so the scheduled time can be null.
	 */
	public Long getScheduledTime();
	
	public String getTaskInProgress();
	
}
