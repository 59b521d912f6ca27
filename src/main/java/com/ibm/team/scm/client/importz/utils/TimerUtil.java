/*
 * Measures elapsed time from one shared start mark and prints trace lines.
 */
package com.ibm.team.scm.client.importz.utils;

import java.util.Date;

public class TimerUtil {
	
	private static Date timer;

	public static void startTimer() {
		timer = new Date();
	}
	
	public static String logTimer() {
		Date done = new Date();
		// Needs a prior startTimer. For example, 125000 ms becomes 125 s, shown as "2min 5sec".
		long durationInMillis = done.getTime() - timer.getTime();
		long durationInSeconds = durationInMillis / 1000;
		return (durationInSeconds / 60) + "min " + (durationInSeconds % 60) + "sec";
	}
	
    public static void log(String msg) {
    	// Prints only when the system property trace.on is true.
    	if (Boolean.getBoolean("trace.on")) {
    		System.out.println(msg);
    	}
    }
}
