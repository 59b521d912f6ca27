/*
 * Loads localized progress-monitor strings for agile planning setup from a resource bundle once,
 * when the class first loads.
 */
package com.ibm.team.apt.setup.junit.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.setup.junit.internal.messages"; //$NON-NLS-1$

	public static String AgilePlanningContribution_MONITOR_CREATE_ABSENCES;
	public static String AgilePlanningContribution_MONITOR_CREATE_PLANS;
	public static String AgilePlanningContribution_MONITOR_CREATE_STORIES;
	public static String AgilePlanningContribution_MONITOR_SETUP_PLANS_RESOURCE_PLANNING;

	static {
		// NLS fills each public static String field from the bundle key with the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
