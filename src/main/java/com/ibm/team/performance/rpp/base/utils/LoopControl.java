package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;

import java.util.Date;

/**********************************************************************
 * LoopControl manages loop length
 ***********************************************************************/
public class LoopControl {
	private enum LoopType {
		DURATION, COUNT, INFINITE
	}

	private long loopDuration;

	// Loop descriptors
	private LoopType loopType;

	// Active loop variables
	private Date loopStart; // DURATION
	private Date loopEnd; // DURATION
	private int loopCount; // COUNT
	private long reportCount; // COUNT, INFINITE
	private boolean infinite; // INFINITE
	private boolean longRun;

	/**
	 * The cutoff is shared by all instances and computed once, from the time of the first
	 * successful construction.
	 */
	private static Integer loopEndMaxLock = 0;
	private static Boolean loopEndMaxInitialized = false;
	private static Date loopEndMax = null;

	// For converting string timing into millisecond durations
	private static StringUtils su = StringUtils.factory();
	{
		loopDuration = -1;
	}

	public LoopControl(String arg) {
		/*
		 * Check to see if a maximum sequential run time has been set, and if so
		 * set the loopEndMax to that time.
		 */
		synchronized (loopEndMaxLock) {
			if (!loopEndMaxInitialized) {
				String maxEndTime = null;
				try {
					maxEndTime = Configuration.getString("SEQ_RUN_MAX_DURATION");
					if (maxEndTime != null && maxEndTime.length() > 0) {
						long maxTimeMilliSeconds = su.timeDuration(maxEndTime);
						Date now = new Date();
						loopEndMax = new Date(now.getTime() + maxTimeMilliSeconds);
						SharedLogWriter.output("Initialize using SEQ_RUN_MAX_DURATION (" + maxEndTime + ") "
								+ "to set cutoff time to " + loopEndMax.toString());
					}
				} catch (Exception e) {
					// On failure the initialized flag stays false, so the next construction tries
					// again.
					throw new RuntimeException("Error accessing or using SEQ_RUN_MAX_DURATION: "
							+ "Must have m/h/d suffix for mins, hours, or days: "
							+ ((maxEndTime == null) ? "(unable to access)" : maxEndTime));
				}
				loopEndMaxInitialized = true;
			}
		}

		try {
			// Keyword arguments are checked first. Anything else not ending in a lowercase m, h or
			// d must be an integer, so "10M" throws NumberFormatException.
			if (arg.equalsIgnoreCase("infinite")) {
				// Infinite loop
				infinite = false;
				longRun = true;
				loopType = LoopType.INFINITE;

			} else if (arg.equalsIgnoreCase("true")) {
				// Long run
				loopCount = 250;
				loopType = LoopType.COUNT;
				longRun = true;
				SharedLogWriter
						.output("True/False syntax for controlling run length is deprecated\nSee the comments for TestSchedule.driver() @param runLength");

			} else if (arg.equalsIgnoreCase("false")) {
				// Short run
				loopCount = 1;
				loopType = LoopType.COUNT;
				longRun = false;
				SharedLogWriter
						.output("True/False syntax for controlling run length is deprecated\nSee the comments for TestSchedule.driver() @param runLength");

			} else if (!(arg.endsWith("m") || arg.endsWith("h") || arg.endsWith("d"))) {
				// Loop counter
				loopCount = Integer.parseInt(arg);
				longRun = (1 != loopCount);
				loopType = LoopType.COUNT;

			} else {
				// Loop timer
				loopDuration = su.timeDuration(arg);

				loopStart = new Date();
				loopEnd = new Date(loopStart.getTime() + loopDuration);
				// if the maximum sequential run time has been exceeded, limit
				// the loopEnd to the maximum
				if (loopEndMax != null && loopEnd.getTime() > loopEndMax.getTime()) {
					BaseTask.taskInfoLog(LogLevel.FINER, "Adjusting loopEnd to cut off at max duration");
					loopEnd = loopEndMax;
				}
				// Exactly one minute counts as a short run.
				longRun = (60000 != loopDuration);
				loopType = LoopType.DURATION;
			}
		} catch (NumberFormatException nfe) {
			SharedLogWriter
					.output("Invalid argument format entered in the LoopControl constructor.\nProbable cause is an invalid RunLength argument submitted to the schedule.\nTry using \"infinite\", an integer, or the \"##m\" format (e.g. 10m stands for 10 minutes).\n"
							+ nfe.getClass().getSimpleName() + ", Message: " + SharedLogWriter.stackTrace(nfe));
			throw (nfe);
		}
	}

	/**
	 * Each call consumes one iteration. For COUNT the count is decremented before the test, so a
	 * count of 2 returns false, false, then true.
	 */
	public boolean loopCompleted() {
		switch (loopType) {
		case DURATION: {
			Date currentTime = new Date();
			return currentTime.after(loopEnd);
		}
		case COUNT: {
			loopCount--;
			reportCount++;
			if (loopCount < 0)
				return true;
			else
				return false;
		}
		case INFINITE: {
			reportCount++;
			return infinite;
		}
		default:
			return true;
		}
	}
	
	/**
	 * defaultTime is in seconds and loopDuration in milliseconds. With 300 and 120000 this returns
	 * 120.
	 */
	public long recommendLoopTime(long defaultTime) {
		switch (loopType) {
		case DURATION:
			if (loopDuration > 0 && defaultTime * 1000 > loopDuration) {
				return loopDuration / 1000;
			}
			break;
		case COUNT:
			// After the last iteration has been consumed, the count is 0, so 0 is recommended.
			if (loopCount == 0) {
				return 0;
			}
		}
		return defaultTime;
	}

	/*************************************************************************
	 * Getter: returns whether the loop will run for more than 1 iteration. Can
	 * be used to determine whether to loop 1 time internally (versus running
	 * for multiple times using this control). This is determined thus: (1) for
	 * a count-based loop, it is based on whether the count is 1; (2) for a
	 * time-based loop, on whether the duration is one minute; (3) an infinite
	 * run is always a long run.
	 ************************************************************************/
	public boolean getLongRunStatus() {
		return longRun;
	}

	/**
	 * Null unless the loop is duration-based.
	 */
	public Date getDurationEndDate() {
		return loopEnd;
	}

	public String toString() {
		switch (loopType) {
		case DURATION: {
			Date currentTime = new Date();
			long elapsedTimeSeconds = (currentTime.getTime() - loopStart.getTime()) / 1000;
			int elapsedTimeMinutes = (int) elapsedTimeSeconds / 60;
			// Seconds are not zero-padded, e.g. 125 seconds prints 2:5.
			return ("Elapsed Time " + elapsedTimeMinutes + ":" + (elapsedTimeSeconds % 60));
		}
		case COUNT:
			return ("Iteration " + reportCount);
		case INFINITE:
			return ("Infinite " + reportCount);
		default:
			return super.toString();
		}

	}

}
