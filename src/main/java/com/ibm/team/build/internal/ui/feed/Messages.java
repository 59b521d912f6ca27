/*
 * Messages extends Eclipse NLS so that, when the class loads, its static block calls
 * NLS.initializeMessages. That call fills each public static String field from the messages bundle
 * by matching the field name to a property key. Renaming a field therefore needs the same rename
 * in the properties files.
 */
package com.ibm.team.build.internal.ui.feed;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This is the base name of the bundle; NLS looks up messages.properties and its locale
	 * variants in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.feed.messages"; //$NON-NLS-1$
	public static String BuildFeedConfigurer_BUILD_DEFINITION_EVENTS_DESCRIPTION;
	public static String BuildFeedConfigurer_BUILD_DEFINITION_EVENTS_TITLE;
	public static String BuildFeedConfigurer_FEED_DESCRIPTION;
	public static String BuildFeedConfigurer_FEED_TITLE_ON_REPO;
	public static String BuildNewsListener_INVALID_NEWS;
	public static String BuildNewsListener_NULL_CHANNEL;
	public static String BuildNewsListener_JOB_LABEL_FETCHING_DEFINITION_RECORDS;
	public static String BuildNewsListener_JOB_LABEL_FETCHING_RESULT_RECORDS;
	public static String BuildNotification_ABANDONED;
	public static String BuildNotification_COMPLETE;
	public static String BuildNotification_COMPLETE_ERRORS;
	public static String BuildNotification_COMPLETE_SUCCESS;
	public static String BuildNotification_COMPLETE_WARNINGS;
	public static String BuildNotification_NO_BUILD_DEFINITION;
	public static String BuildNotification_NO_REPOSITORY;
	public static String BuildNotification_NO_RESULT;
	/**
	 * BuildNotification passes this to NLS.bind with the build definition ID as {0} and the build
	 * label as {1}.
	 */
	public static String BuildNotification_DEFINITION_LABEL;
	public static String BuildNotification_BUILD_UNLABELED;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
