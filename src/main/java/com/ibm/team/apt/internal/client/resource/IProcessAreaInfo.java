package com.ibm.team.apt.internal.client.resource;

/**
 * The resource planning information of a process area: the length of its working days and weeks.
 */
public interface IProcessAreaInfo extends IResourcePlanningInfo {

	/**
	 * @return how long a working day of the area lasts, in milliseconds
	 */
	long getWorkDayMillis();

	/**
	 * @return how many working days a week of the area has
	 */
	int getWorkWeekDays();
}
