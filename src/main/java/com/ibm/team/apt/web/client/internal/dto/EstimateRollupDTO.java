/*
 * Rolled-up estimate figures, all held as long: work, completed work, state counts, projection,
 * and actual start and end.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class EstimateRollupDTO {

    public long work;

    public long workCompleted;

    public long estimatedCount;

    public long newCount;

    public long inProgressCount;

    public long resolvedCount;

    public long projection;

    public long actualStart;

    public long actualEnd;

}
