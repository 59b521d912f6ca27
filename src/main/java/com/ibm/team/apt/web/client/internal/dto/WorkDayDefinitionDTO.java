package com.ibm.team.apt.web.client.internal.dto;

/**
 * A weekDay int with workingTime and endTime longs.
 */
public class WorkDayDefinitionDTO {
	public int weekDay;
	public long workingTime;
	public long endTime;
}
