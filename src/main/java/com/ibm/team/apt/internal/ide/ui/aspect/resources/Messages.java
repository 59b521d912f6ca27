/*
 * Holds the translated labels for the work-resources editor. When the class loads, the static
 * block has NLS fill each public static String from the messages bundle entry whose key equals the
 * field name.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.resources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
	
	/**
	 * Base name of the properties bundle the labels are loaded from.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.aspect.resources.messages"; //$NON-NLS-1$
	
	public static String WorkResourcesAspectEditor_HOURS;
	public static String WorkResourcesAspectEditor_MINUTES;
	public static String WorkResourcesAspectEditor_PROJECT_WORK_SETTINGS;
	public static String WorkResourcesAspectEditor_WORK_TIME_PER_DAY;
	public static String WorkResourcesAspectEditor_WORK_HOURS_PER_WEEK;
	
	public static String WorkResourcesAspectEditor_MONDAY;
	public static String WorkResourcesAspectEditor_TUESDAY;
	public static String WorkResourcesAspectEditor_WEDNESDAY;
	public static String WorkResourcesAspectEditor_THURSDAY;
	public static String WorkResourcesAspectEditor_FRIDAY;
	public static String WorkResourcesAspectEditor_SATURDAY;
	public static String WorkResourcesAspectEditor_SUNDAY;
	
	public static String WorkResourcesAspectEditor_WORKINGDAYS;
	public static String WorkResourcesAspectEditor_END_TIME_LABEL;
	public static String WorkResourcesAspectEditor_UPDATE_ALLOCATION_SELF_LABEL;
	public static String WorkResourcesAspectEditor_PERMISSIONS;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * The private constructor means the class is used only through its static fields.
	 */
	private Messages() {}
	
}
