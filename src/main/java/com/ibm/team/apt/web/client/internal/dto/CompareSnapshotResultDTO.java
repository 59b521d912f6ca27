/*
 * Pairs a first and a second snapshot summary with a comparison object holding their differences.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CompareSnapshotResultDTO {

    public CompareSnapshotMemberDTO firstSnapshot;

    public CompareSnapshotMemberDTO secondSnapshot;

    public CompareSnapshotComparisonDTO snapshotsComparison;

}
