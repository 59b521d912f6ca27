/*
 * Holds the localized message strings for the setup code, which the static initializer fills in
 * once from the messages resource bundle.
 */
package com.ibm.team.workitem.setup.junit.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Each public static field receives the value whose key
	 * equals the field's name, so renaming a field requires renaming its key.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.setup.junit.internal.messages"; //$NON-NLS-1$
	public static String JUnitExampleProject_CHECK_FOR_EXISTING_PROJECT;
	public static String JUnitExampleProject_PROJECT_ALREADY_EXISTS;
	public static String ProcessContribution_MONITOR_CREATE_PROJECTAREA;
	public static String ProcessContribution_MONITOR_CREATE_TEAM_AREA;
	public static String ProcessContribution_MONITOR_LOAD_DEV_LINES;
	public static String ProcessContribution_MONITOR_LOAD_ITERATIONS;
	public static String ProcessContribution_MONITOR_LOAD_ROLES;
	public static String RepositoryContribution_MONITOR_CREATE_USERS;
	public static String WorkItemContribution_MONITOR_SETUP;
	public static String WorkItemContribution_MONITOR_SETUP_CATEGORIES;
	public static String WorkItemContribution_MONITOR_SETUP_WORKITEMS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
