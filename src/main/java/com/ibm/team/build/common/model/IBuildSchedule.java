package com.ibm.team.build.common.model;

import java.util.List;

/**
 * When a build definition is built: whether its schedule is on, and its entries.
 */
public interface IBuildSchedule {

	boolean isScheduleEnabled();

	void setScheduleEnabled(boolean enabled);

	/**
	 * @return the entries of the schedule
	 */
	List<IBuildScheduleEntry> getBuildScheduleEntries();

	void setBuildHourLocalTime(int hour);

	void setBuildMinute(int minute);

	void setBuildOnMonday(boolean build);

	void setBuildOnTuesday(boolean build);

	void setBuildOnWednesday(boolean build);

	void setBuildOnThursday(boolean build);

	void setBuildOnFriday(boolean build);

	void setBuildOnSaturday(boolean build);

	void setBuildOnSunday(boolean build);
}
