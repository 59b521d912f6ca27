package com.ibm.team.apt.web.client.internal.dto;

/**
 * Work item id, state, long scheduled start and end, with estimate and size rollups.
 */
public class WorkItemWithRollupDTO {
	public String itemId;
	public String stateId;
	public long scheduledStart;
	public long scheduledEnd;
	public EstimateRollupDTO estimateRollUp;
	public SizeRollupDTO sizeRollUp;
}
