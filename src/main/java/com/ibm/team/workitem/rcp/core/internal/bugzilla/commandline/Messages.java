/*
 * Holds the console and error texts of the Bugzilla command line importer as static strings,
 * filled once from a resource bundle when the class loads.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.commandline;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up in this package; if it is renamed or moved
	 * without changing this value, the fields below do not get their texts.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.bugzilla.commandline.messages"; //$NON-NLS-1$
	/**
	 * Each field name must equal a key in the bundle, because NLS.initializeMessages assigns
	 * values by matching keys to field names; texts such as WELCOME, LOGGING_IN or
	 * VALUE_MUST_BE_THIS_OR_THAT are passed to NLS.bind by the application to fill in arguments.
	 */
	public static String BugzillaCommandLineApplication_CANNOT_READ_CONFIG;
	public static String BugzillaCommandLineApplication_COMMAND_LINE_INSUFFICIENT;
	public static String BugzillaCommandLineApplication_CONFIG_NOT_FOUND;
	public static String BugzillaCommandLineApplication_CORRECTING_COMMAND_LINE;
	public static String BugzillaCommandLineApplication_COULD_NOT_ACCESS_ZIP;
	public static String BugzillaCommandLineApplication_COULD_NOT_CONNECT;
	public static String BugzillaCommandLineApplication_COULD_NOT_LOG_IN;
	public static String BugzillaCommandLineApplication_COULD_NOT_READ_RANGE;
	public static String BugzillaCommandLineApplication_ERRORS_OCCURRED;
	public static String BugzillaCommandLineApplication_HELP;
	public static String BugzillaCommandLineApplication_IMPORTING_FROM;
	public static String BugzillaCommandLineApplication_IMPORTING_FROM_TO;
	public static String BugzillaCommandLineApplication_IMPORTING_PLEASE_WAIT;
	public static String BugzillaCommandLineApplication_IMPORTING_PRODUCT_FROM;
	public static String BugzillaCommandLineApplication_LOGGED_IN;
	public static String BugzillaCommandLineApplication_LOGGING_IN;
	public static String BugzillaCommandLineApplication_NO_AUTHENTICATION_METHOD_PROVIDED;
	public static String BugzillaCommandLineApplication_NO_BASE_URL_PROVIDED;
	public static String BugzillaCommandLineApplication_NO_BUGZILLA_CREDENTIALS_PROVIDED;
	public static String BugzillaCommandLineApplication_NO_FILE_TO_IMPORT;
	public static String BugzillaCommandLineApplication_NO_FILE_TO_SAVE;
	public static String BugzillaCommandLineApplication_NO_REPOSITORY_CREDENTIALS_PROVIDED;
	public static String BugzillaCommandLineApplication_NOT_ALL_REQUIRED_PROPERTIES_PROVIDED;
	public static String BugzillaCommandLineApplication_PLEASE_WAIT;
	public static String BugzillaCommandLineApplication_SUCCESS;
	public static String BugzillaCommandLineApplication_VALUE_MUST_BE_THIS_OR_THAT;
	public static String BugzillaCommandLineApplication_WELCOME;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Only the static fields are used, so the private constructor keeps instances from being
	 * created.
	 */
	private Messages() {
	}
}
