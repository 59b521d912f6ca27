/*
 * Supplies localized strings for the timeline package: when the class loads, NLS fills each public
 * static field from the bundle entry with the same name.
 */
package com.ibm.team.jface.timeline;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	/**
	 * Bundle base name; each public field below must match a key in this bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.jface.timeline.messages"; //$NON-NLS-1$
	public static String Range_FROM_TO;
	public static String Timeline_EVENT_LOG_TIMELINE;
	public static String TimelineLabelProvider_MONTH_WEEK_N;
	public static String TimelineLabelProvider_WEEK_N;
	public static String TimelineUtils_RESET_VIEW_DEFAULT;
	public static String TimelineUtils_SHOW_TODAY;
	public static String TimelineUtils_ZOOM_CURRENT_SELECTION;
	public static String TimelineUtils_ZOOM_IN;
	public static String TimelineUtils_ZOOM_OUT;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
