package com.ibm.team.apt.web.client.internal.dto;

/**
 * Result carrying an array of snapshot work item schedules and a _trace string.
 */
public class SnapshotWorkItemScheduleListDTO extends ResultDTO {
	public SnapshotWorkItemScheduleDTO[] workItems;
	public String _trace;
}
