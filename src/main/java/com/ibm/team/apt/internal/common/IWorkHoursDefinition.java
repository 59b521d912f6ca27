package com.ibm.team.apt.internal.common;

import java.util.Calendar;
import java.util.Date;

/**
 * The working hours of a plan's owner: the days and the times of day on which work is scheduled.
 */
public interface IWorkHoursDefinition {

	/**
	 * @param time
	 *            a time in milliseconds
	 * @return a new calendar, in the owner's time zone, set to the given time
	 */
	Calendar getCalendarInstance(long time);

	/**
	 * @param day
	 *            a time on the day asked for
	 * @return the working hours of that day, or <code>null</code> where it is no working day
	 */
	Timespan getWorkingHours(Date day);
}
