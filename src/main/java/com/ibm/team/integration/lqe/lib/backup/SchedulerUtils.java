package com.ibm.team.integration.lqe.lib.backup;

import java.util.HashSet;
import java.util.Set;

import com.ibm.team.integration.lqe.lib.history.schedule.DailySchedule;
import com.ibm.team.integration.lqe.lib.history.schedule.DailySchedule.WeekDay;

/**
 * Works out when a task scheduled by weekdays and a time of day runs next.
 */
public class SchedulerUtils {

	private SchedulerUtils() {
	}

	/**
	 * @param fromTime the time, in milliseconds since the epoch, to look from (the last run, or now)
	 * @param config the schedule of the backups
	 * @return the next time of the schedule at or after fromTime, or -1 when no weekday is selected
	 */
	public static long computeNextRun(long fromTime, IBackupConfig config) {
		return computeNextRun(fromTime, config.getHour(), config.getMinute(), new boolean[] { config.isSunday(),
				config.isMonday(), config.isTuesday(), config.isWednesday(), config.isThursday(), config.isFriday(),
				config.isSaturday() });
	}

	/**
	 * @param fromTime the time, in milliseconds since the epoch, to look from
	 * @param hour the hour of the day (0-23) of the runs
	 * @param minute the minute of the hour of the runs
	 * @param days whether the task runs on each weekday, Sunday first
	 * @return the first time at the given hour and minute, at or after fromTime, on a selected
	 *         weekday (in the default time zone), or -1 when no weekday is selected
	 */
	public static long computeNextRun(long fromTime, int hour, int minute, boolean[] days) {
		// the history schedules work out their next run the same way
		WeekDay[] sundayFirst = { WeekDay.Sunday, WeekDay.Monday, WeekDay.Tuesday, WeekDay.Wednesday,
				WeekDay.Thursday, WeekDay.Friday, WeekDay.Saturday };
		Set<WeekDay> selected = new HashSet<WeekDay>();
		for (int i = 0; i < sundayFirst.length; i++) {
			if (days[i]) {
				selected.add(sundayFirst[i]);
			}
		}
		return new DailySchedule(true, hour, minute, selected).nextTime(fromTime);
	}
}
