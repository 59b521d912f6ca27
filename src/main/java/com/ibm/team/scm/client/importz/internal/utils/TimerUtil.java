package com.ibm.team.scm.client.importz.internal.utils;

import java.util.Date;

public class TimerUtil {

	/**
	 * One start time is shared by all callers. logTimer needs startTimer to have run first.
	 */
	private static Date timer;
	
	/**
	 * Convenience method for timing code.
	 */
	public static void startTimer() {
		timer = new Date();
	}
	
	/**
	 * Convenience method for timing code.
	 * 
	 * Returns the amount of time elapsed since startTimer()
	 */
	public static String logTimer() {
		Date now = new Date();
		long timeElapsedInMillis = (now.getTime() - timer.getTime());
		// Values are truncated. For example, 125999 ms gives "2min 5sec".
		long timeElapsedInSeconds = timeElapsedInMillis/1000;
		long timeElapsedMinutes = timeElapsedInSeconds/60;
		long timeElapsedSeconds = timeElapsedInSeconds%60;
		return timeElapsedMinutes + "min " + timeElapsedSeconds + "sec";
	}
	
	/**
	 * Convenience method for logging the time.
	 * 
	 * Will act as System.out.println if the System property 'trace.on' is set to true.
	 */
	public static void log(String toLog) {
		// Prints only when the system property equals "true", ignoring case.
		if (Boolean.getBoolean("trace.on")) {
			System.out.println(toLog);
		}
	}
}
