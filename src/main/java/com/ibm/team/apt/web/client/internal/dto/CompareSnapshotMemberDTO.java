/*
 * Summary of one snapshot: its name and id, schedule, modification and iteration dates as strings,
 * size and work totals as long, and state counts as int. It also lists the work items added to it
 * and removed from it.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CompareSnapshotMemberDTO {

    public String name;

    public String itemId;

    public String scheduledStart;

    public String scheduledEnd;

    public long sizeCompleted;

    public long sizeLeft;

    public String unit;

    public long workLeft;

    public long workCompleted;

    public int totalCount;

    public int newCount;

    public int inProgressCount;

    public int resolvedCount;

    public int estimatedCount;

    public int notAccessibleCount;

    public String modified;

    /**
     * Holds CompareSnapshotWorkItemMemberDTO, the same element type as the comparison's changed
     * list.
     */
    public CompareSnapshotWorkItemMemberDTO[] removedWorkItems;

    public CompareSnapshotWorkItemMemberDTO[] addedWorkItems;

    public String iterationStart;

    public String iterationEnd;

}
