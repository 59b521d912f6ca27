package com.ibm.team.workitem.common.internal.util;

/**
 * A timestamp of a day (day/month/year), shown and edited as text in a date style. The work is done
 * by the filesystem component's copy of this class, which stands in the build under its own package;
 * this name is the one the work item callers use.
 */
public class Daystamp extends com.ibm.team.filesystem.internal.rcp.ui.workitems.util.Daystamp {

	/**
	 * @param dateStyle the style of the date text (a DateFormat style, such as DateFormat.MEDIUM)
	 */
	public Daystamp(int dateStyle) {
		super(dateStyle);
	}
}
