package com.ibm.team.apt.web.client.internal.dto;

/**
 * Wraps an array of work item progress records.
 */
public class WorkItemsProgressDTO {
	public WorkItemProgressDTO[] workItems;
}
