/*
 * Holds the localized strings of the updater actions and content provider. The static initializer
 * has NLS fill each public static String field from this bundle's properties file, matching keys
 * to field names, so renaming a field here needs the same rename of its key in that file.
 */
package com.ibm.team.process.internal.ide.ui.updater;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, which lives in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.updater.messages"; //$NON-NLS-1$

	public static String UpdateableProjectAreaContentProvider_EMPTY_COLLECTOR_MESSAGE;
	public static String UpdateableProjectAreaContentProvider_EXCEPTION_OCCURRED;
	public static String UpdateableProjectAreaContentProvider_FETCH_JOB_NAME;
	public static String UpdateableProjectAreaContentProvider_PARENT_ITEM_LABEL;

	public static String UpdateProjectAreaAction_ERROR_DIALOG_TITLE;
	public static String UpdateProjectAreaAction_CONFIRM_DIALOG_MESSAGE;
	public static String UpdateProjectAreaAction_CONFIRM_DIALOG_TITLE;
	public static String UpdateProjectAreaAction_EXCEPTION_OCCURRED;
	public static String UpdateProjectAreaAction_UNSUPPORTED_TEMPLATE_DIALOG_MESSAGE;
	public static String UpdateProjectAreaAction_UNSUPPORTED_TEMPLATE_DIALOG_TITLE;
	public static String UpdateProjectAreaAction_UPDATE_JOB_NAME;
	public static String UpdateProjectAreaAction_UPDATE_JOB_NAME2;

	public static String UpdateProjectAreasAction_ERROR_DIALOG_TITLE;
	public static String UpdateProjectAreasAction_DIALOG_EMPTY_LIST_MESSAGE;
	public static String UpdateProjectAreasAction_DIALOG_MESSAGE;
	public static String UpdateProjectAreasAction_DIALOG_TITLE;
	public static String UpdateProjectAreasAction_EXCEPTION_OCCURRED;
	public static String UpdateProjectAreasAction_UPDATE_JOB_NAME;
	public static String UpdateProjectAreasAction_UPDATE_JOB_NAME_2;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}
