/*
 * UI item plus scheduled start and end strings, a time range type, a snapshot name, a
 * foundInMultiple flag and plan fields.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotWorkItemScheduleDTO extends UIItemDTO {

	public String scheduledStart;

	public String scheduledEnd;

	public int timeRangeType;

	public String snapshotName;

	public boolean foundInMultiple;

	public String planHandle;

	public String planName;
}
