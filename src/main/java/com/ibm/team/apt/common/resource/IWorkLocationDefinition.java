package com.ibm.team.apt.common.resource;

import java.util.List;

/**
 * Where a contributor works: the locale, the time zone and the working days.
 */
public interface IWorkLocationDefinition {

	String getLanguage();

	String getCountry();

	String getVariant();

	/**
	 * @return the id of the time zone
	 */
	String getTimeZone();

	/**
	 * @return the offset of the time zone from GMT, in milliseconds
	 */
	int getZoneOffset();

	List<IWorkDayDefinition> getWorkDays();

	/**
	 * @return whether the location was set for the contributor rather than taken from the defaults
	 */
	boolean isCustomized();
}
