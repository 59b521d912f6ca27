/*
 * Holds the localized message strings of the build agent service as public static String fields.
 * They are filled from a properties bundle when the class is first loaded, and callers read them
 * directly or bind arguments with NLS.bind.
 */
package com.ibm.team.enterprise.automation.buildagent.service;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle; NLS resolves locale-specific variants relative to it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.buildagent.service.messages"; //$NON-NLS-1$

	private Messages() {}
	
	/**
	 * Each field stays null until the static initializer runs and matches it to a bundle key of
	 * the same name.
	 */
	public static String CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT;
	public static String AntBuildParticipant_ANT_DEFAULT_NOT_FOUND;

	public static String MissingPropertyException_MISSING_PROPERTY;
	public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE;

	public static String QuotedStringTokenizer_DOUBLE_QUOTE_CHARACTER;
	public static String QuotedStringTokenizer_BACK_SLASH_CHARACTER;
	
	public static String TRANSFERING_WORKITEM_SHIPLIST_ACTIVITY;

	public static String TRANSFERING_INCLUDE_SHIPLIST_ACTIVITY;

	public static String TRANSFERING_EXCLUDE_SHIPLIST_ACTIVITY;

	public static String TRANSFERING_RESTORE_MAPPING_FILE_ACTIVITY;
	
	public static String GENERATING_WORKITEM_SHIPLIST_ACTIVITY;

	public static String GENERATING_INCLUDE_SHIPLIST_ACTIVITY;

	public static String GENERATING_EXCLUDE_SHIPLIST_ACTIVITY;

	public static String GENERATING_RESTORE_MAPPING_FILE_ACTIVITY;

	public static String STARTING_AUTOMATION_ANT_BUILD_ACTIVITY;
	
	public static String BUILD_INVOCATION_FROM_BUILDS_VIEW;

	static {
		// NLS.initializeMessages assigns each public static String field the bundle entry whose
		// key equals the field name, so renaming a field also requires renaming its key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}
}
