package com.ibm.team.apt.setup.client.builder;

import com.ibm.team.apt.internal.common.resource.model.WeekDay;
import com.ibm.team.foundation.setup.client.builder.IItemBuilderExtension;
import com.ibm.team.repository.common.IContributor;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extension to set the work environment of a contributor (for definition of absences).
 * 
 */
public interface IWorkEnvironmentExtension extends IItemBuilderExtension<IContributor> {

	/**
	 * Sets the locale of the work environment.
	 * 
	 * @param locale the given locale.
	 * @return this extension.
	 */
	public IWorkEnvironmentExtension locale(Locale locale);

	/**
	 * Sets the time zone of the work environment.
	 * 
	 * @param timeZone the given time zone.
	 * @return this extension.
	 */
	public IWorkEnvironmentExtension timeZone(TimeZone timeZone);

	/**
	 * Sets the work time for the given week day.
	 * 
	 * @param weekDay the week day.
	 * @param startTimeMillis the start time in milliseconds.
	 * @param endTimeMillis the end time in milliseconds.
	 * @return this extension.
	 */
	public IWorkEnvironmentExtension workTime(WeekDay weekDay, long startTimeMillis, long endTimeMillis);

	/**
	 * Adds an absence with the given name, begin, and duration to the work environment.
	 * 
	 * @param name the name of the absence.
	 * @param begin the begin of the absence.
	 * @param durationInDays the duration of the absence in days.
	 * @return this extension.
	 */
	public IWorkEnvironmentExtension absence(String name, Timestamp begin, int durationInDays);
}
