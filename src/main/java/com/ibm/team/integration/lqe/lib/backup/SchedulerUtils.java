package com.ibm.team.integration.lqe.lib.backup;

import java.util.Calendar;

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
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(fromTime);

		Calendar run = Calendar.getInstance();
		run.setTimeInMillis(fromTime);
		run.set(Calendar.HOUR_OF_DAY, hour);
		run.set(Calendar.MINUTE, minute);
		run.set(Calendar.SECOND, 0);
		run.set(Calendar.MILLISECOND, 0);
		// the time of day has passed on the starting day: the first candidate is the next day
		if (run.before(from)) {
			run.add(Calendar.DAY_OF_YEAR, 1);
		}

		// seven consecutive days cover every weekday once
		for (int i = 0; i < 7; i++) {
			int dayOfWeek = run.get(Calendar.DAY_OF_WEEK);
			if (days[dayOfWeek - Calendar.SUNDAY]) {
				return run.getTimeInMillis();
			}
			run.add(Calendar.DAY_OF_YEAR, 1);
		}
		return -1;
	}
}
