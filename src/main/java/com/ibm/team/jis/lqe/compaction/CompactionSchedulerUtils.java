package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.backup.SchedulerUtils;

/**
 * Works out when the compaction of a node runs next, from its schedule.
 */
public class CompactionSchedulerUtils {

	private CompactionSchedulerUtils() {
	}

	/**
	 * @param fromTime the time, in milliseconds since the epoch, to look from
	 * @param config the schedule of the compactions
	 * @return the next time of the schedule at or after fromTime, or -1 when no weekday is selected
	 */
	public static long computeNextRun(long fromTime, ICompactionConfig config) {
		return SchedulerUtils.computeNextRun(fromTime, config.getHour(), config.getMinute(), new boolean[] {
				config.isSunday(), config.isMonday(), config.isTuesday(), config.isWednesday(), config.isThursday(),
				config.isFriday(), config.isSaturday() });
	}
}
