/*
 * One work item in a snapshot comparison: ids, state, schedule strings, an estimate rollup, the
 * full WorkItemDTO and a closed flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CompareSnapshotWorkItemMemberDTO {

    public String itemId;

    public String stateId;

    public String scheduledStart;

    public String scheduledEnd;

    public EstimateRollupDTO rollup;

    public String workItemId;

    public WorkItemDTO workitem;

    public boolean isClosed;
}
