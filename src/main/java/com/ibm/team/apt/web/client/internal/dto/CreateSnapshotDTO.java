/*
 * Input for creating a snapshot: name, comment and type strings, work items and iterations with
 * rollups, a process item and a plan item.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class CreateSnapshotDTO {
    public String name;

    public String comment;

    public String type;

    public WorkItemWithRollupDTO[] workItems;

    public ProcessItemDTO processItem;

    public IterationWithRollupDTO[] iterations;

    public PlanItemDTO planItem;
}
