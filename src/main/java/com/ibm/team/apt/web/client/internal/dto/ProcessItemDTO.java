/*
 * Process item input for snapshots: ids, schedule and team capacity as long, plus estimate and
 * size rollups.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProcessItemDTO {

    public String itemId;

    public String stateId;

    public long scheduledStart;

    public long scheduledEnd;

    public long teamCapacity;

    public EstimateRollupDTO estimateRollUp;

    public SizeRollupDTO sizeRollUp;

}
