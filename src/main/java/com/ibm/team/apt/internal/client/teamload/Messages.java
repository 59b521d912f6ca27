/*
 * Supplies localized strings for the team load client code: the static initializer calls Eclipse
 * NLS to load the bundle named by BUNDLE_NAME and assign each public static String field the value
 * whose key matches the field's name.
 */
package com.ibm.team.apt.internal.client.teamload;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Resolved on the classpath as a properties bundle, so renaming either this path or a field
	 * breaks the key match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.teamload.messages";//$NON-NLS-1$

	public static String LoadInformation_JOB_TITLE_ATTRIBUTE_CHANGE_HANDLE;
	
	public static String LoadInformation_JOB_TITLE_UPDATING;
	
	/**
	 * LoadItems shows this in place of any hour or item count above 999.
	 */
	public static String LoadItems_999_PLUS;
	
	public static String LoadItems_MESSAGE_NO_WORK_ESTIMATED;
	
	public static String LoadItems_MESSAGE_NO_WORK_TIME_LEFT;
	
	public static String LoadItems_MESSAGE_USING_DEFAULT_WORK_ASSIGNMENT;
	
	public static String LoadItems_OPEN_CLOSED_COUNT;
	
	public static String LoadItems_QUALITY_EXCELLENT;
	
	public static String LoadItems_QUALITY_FAIR;
	
	public static String LoadItems_QUALITY_GOOD;
	
	public static String LoadItems_QUALITY_POOR;
	
	public static String LoadItems_QUALITY_UNKNOWN;
	
	public static String LoadItems_WORK_ASSIGNMENT;
	
	public static String LoadItems_WORK_ESTIMATED;
	
	public static String LoadItems_WORK_ESTIMATED_SHORT;
	
	public static String LoadItems_WORK_HOURS;
	
	public static String LoadItems_WORK_HOURS_SHORT;
	
	public static String TeamLoadClient_MONITOR_LOADING_INFORMATION;
	
	public static String TeamLoadClient_MONITOR_UPDATING_INFORMATION;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instances are made.
	 */
	private Messages() {
	}

}
