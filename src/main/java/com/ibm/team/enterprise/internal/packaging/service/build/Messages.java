/*
 * Holds localized strings for packaging build activities and participant messages. Eclipse NLS
 * fills each public static field from the entry with the same key in the named properties bundle
 * when the class loads.
 */
package com.ibm.team.enterprise.internal.packaging.service.build;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * This is the base name of the properties bundle that supplies the field values.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.packaging.service.build.messages";
	
	/**
	 * Each field is set from the bundle key with exactly its name, so renaming a field requires
	 * renaming its key.
	 */
	public static String TRANSFERING_WORKITEM_SHIPLIST_ACTIVITY;
	public static String TRANSFERING_INCLUDE_SHIPLIST_ACTIVITY;
	public static String TRANSFERING_EXCLUDE_SHIPLIST_ACTIVITY;
	public static String TRANSFERING_RESTORE_MAPPING_FILE_ACTIVITY;
	public static String GENERATING_WORKITEM_SHIPLIST_ACTIVITY;
	public static String GENERATING_INCLUDE_SHIPLIST_ACTIVITY;
	public static String GENERATING_EXCLUDE_SHIPLIST_ACTIVITY;
	public static String GENERATING_RESTORE_MAPPING_FILE_ACTIVITY;
	
	public static String NonseqPackagingBuildAgentParticipant_40_CLIENT_REQUIRED_MESSAGE;
	public static String NonseqPackagingBuildAgentParticipant_COULD_NOT_PARSE_TIMESTAMP;
	public static String NonseqPackagingBuildAgentParticipant_RESOURCE_DELETION;
	public static String NonseqPackagingBuildAgentParticipant_CANNOT_RUN_CONCURRENT_BUILD_ERROR;
	public static String NonseqPackagingBuildAgentParticipant_INTERMEDIATE_INCLUDE_SHIPLIST;
	public static String NonseqPackagingBuildAgentParticipant_INTERMEDIATE_EXCLUDE_SHIPLIST;
	public static String NonseqPackagingBuildAgentParticipant_INTERMEDIATE_RESTORE_MAPPING;
	public static String NonseqPackagingBuildAgentParticipant_UNABLE_TO_ATTACH_FILE;
	
	/*
	 * Static initializer for messages.
	 */
	static {
		// This binds the bundle to the static fields once, when the class is first loaded.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private constructor so that it cannot be instantiated.
	 */
	private Messages()
	{
	}
}
