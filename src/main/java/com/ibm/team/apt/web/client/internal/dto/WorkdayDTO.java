package com.ibm.team.apt.web.client.internal.dto;

/**
 * Day, end time and working time as ints.
 */
public class WorkdayDTO {
	public int day;
	public int endTime;
	public int workingTime;
}
