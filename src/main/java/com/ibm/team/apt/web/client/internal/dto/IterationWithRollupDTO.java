/*
 * Iteration id and state, schedule as long values, and both estimate and size rollups;
 * CreateSnapshotDTO holds an array of these.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationWithRollupDTO {

	public String itemId;
	public String stateId;
	public long scheduledEnd;
	public long scheduledStart;
	public EstimateRollupDTO estimateRollUp;
	public SizeRollupDTO sizeRollUp;

}
