package com.ibm.team.build.common.model;

import java.util.List;
import java.util.TimeZone;

/**
 * One entry of a build schedule: the days and time of day, or the interval, at which to build, with the properties to build with.
 */
public interface IBuildScheduleEntry {

	boolean isBuildOnMonday();

	void setBuildOnMonday(boolean build);

	boolean isBuildOnTuesday();

	void setBuildOnTuesday(boolean build);

	boolean isBuildOnWednesday();

	void setBuildOnWednesday(boolean build);

	boolean isBuildOnThursday();

	void setBuildOnThursday(boolean build);

	boolean isBuildOnFriday();

	void setBuildOnFriday(boolean build);

	boolean isBuildOnSaturday();

	void setBuildOnSaturday(boolean build);

	boolean isBuildOnSunday();

	void setBuildOnSunday(boolean build);

	int getBuildHour();

	void setBuildHour(int hour);

	int getBuildMinute();

	void setBuildMinute(int minute);

	/**
	 * @return the minutes between builds, or 0 to build at the hour and minute
	 */
	int getBuildInterval();

	void setBuildInterval(int interval);

	/**
	 * @return the id of the time zone the entry was set in
	 */
	String getTimeZoneID();

	void setTimeZoneID(String timeZoneID);

	/**
	 * @return the properties a scheduled build is built with
	 */
	List<IBuildProperty> getBuildScheduleProperties();

	/**
	 * @return a copy of this entry (kept in GMT) with its days and time in the given time zone
	 */
	IBuildScheduleEntry toConfiguredTimeZoneFromGMT(TimeZone timeZone);

	/**
	 * @return a copy of this entry (set in the given time zone) with its days and time in GMT
	 */
	IBuildScheduleEntry toGMTFromConfiguredTimeZone(TimeZone timeZone);
}
