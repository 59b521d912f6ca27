/*
 * Holds the Gantt zoom limits as millisecond spans taken from approximate scale durations, plus a
 * minimum selection value.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.shared.ui.internal.gantt.Scale;

public class GanttConstants extends DojoObject {

	/**
	 * Ten approximate years, so the minimum zoom is the longer of the two spans.
	 */
	static final long MIN_ZOOM= Scale.Year.getApproximateDuration().getMilliseconds() * 10L;
	
	/**
	 * Three approximate days.
	 */
	static final long MAX_ZOOM= Scale.Day.getApproximateDuration().getMilliseconds() * 3L;

	/**
	 * Not final, so any code can reassign it.
	 */
	public static double MIN_SELECTION= 0.05d;
	
}
