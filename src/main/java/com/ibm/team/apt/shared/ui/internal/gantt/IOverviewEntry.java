package com.ibm.team.apt.shared.ui.internal.gantt;

import com.ibm.team.apt.shared.client.internal.duration.Timespan;

/**
 * One bar of the gantt chart's overview strip: the time it covers, the color it is drawn in and
 * the HTML its tooltip shows.
 */
public interface IOverviewEntry {

	public Timespan getTimespan();

	/**
	 * The CSS color of the bar.
	 */
	public String getColor();

	/**
	 * The tooltip's HTML, or <code>null</code> when the entry has no tooltip.
	 */
	public String getHoverHtml();
}
