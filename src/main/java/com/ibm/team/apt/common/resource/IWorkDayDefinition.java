package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.model.WeekDay;

/**
 * The working hours of a day of the week.
 */
public interface IWorkDayDefinition {

	WeekDay getDay();

	/**
	 * @return how long the day's work lasts, in milliseconds
	 */
	long getWorkingTime();

	/**
	 * @return when the day's work ends, in milliseconds from the start of the day
	 */
	long getEndTime();
}
