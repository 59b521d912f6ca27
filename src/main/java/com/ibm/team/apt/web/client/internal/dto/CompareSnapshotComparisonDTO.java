/*
 * Differences between two snapshots, with counts held as int, work and size amounts held as long,
 * and the changed work items.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CompareSnapshotComparisonDTO {

    public int totalCountDiff;

    public int newCountDiff;

    public int inProgressCountDiff;

    public int resolvedCountDiff;

    public int estimatedCountDiff;

    public long workLeftDiff;

    public long workCompletedDiff;

    public long sizeLeftDiff;

    public long sizeCompletedDiff;

    /**
     * Same element type as the added and removed lists of CompareSnapshotMemberDTO.
     */
    public CompareSnapshotWorkItemMemberDTO[] changedWorkItems;

}
