/*
 * Work hours for one weekday: a working time and an end time, both as long values.
 */
package com.ibm.team.apt.api.common.rm;

public interface IWorkDayDefinition
{
	public WeekDay getDay();
	
	public long getWorkingTime();
	
	public long getEndTime();
}
