package com.ibm.team.lpa.common.util;

/**
 * Holds one logger per functional area, each named com.ibm.team.lpa. plus the area, for example
 * com.ibm.team.lpa.http. Logging configuration must use these names to set levels.
 */
public class LoggingConcerns {
	
	private static final String PREFIX = "com.ibm.team.lpa.";
	
	/**
	 * The names are constant expressions, so they are set before any logger field is initialized,
	 * whatever the order. A non-constant name would have to be declared above the logger that uses
	 * it.
	 */
	private static final String APPLICATIONS_NAME = PREFIX + "applications";
	/**
	 * Messages related with applications
	 */
	public static final ILog APPLICATIONS = newLogger(APPLICATIONS_NAME);
	
	private static final String CONFIG_NAME = PREFIX + "config";
	/**
	 * Messages related with application configuration
	 */
	public static final ILog CONFIG = newLogger(CONFIG_NAME);
	
	private static final String EVENTS_NAME = PREFIX + "events";
	/**
	 * Messages related with events
	 */
	public static final ILog EVENTS = newLogger(EVENTS_NAME);
	
	private static final String INDEXING_NAME = PREFIX + "indexing";
	/**
	 * Messages related with indexing activities
	 */
	public static final ILog INDEXING = newLogger(INDEXING_NAME);
	
	private static final String FEEDS_NAME = PREFIX + "feeds";
	/**
	 * Messages related with feeds
	 */
	public static final ILog FEEDS = newLogger(FEEDS_NAME);
	
	private static final String COLLECTIONS_NAME = PREFIX + "collections";
	/**
	 * Messages related with collections
	 */
	public static final ILog COLLECTIONS = newLogger(COLLECTIONS_NAME);
	
	private static final String TEMPLATES_NAME = PREFIX + "templates";
	/**
	 * Messages related with templates
	 */
	public static final ILog TEMPLATES = newLogger(TEMPLATES_NAME);
	
	private static final String MEMBERS_NAME = PREFIX + "members";
	/**
	 * Messages related with members
	 */
	public static final ILog MEMBERS = newLogger(MEMBERS_NAME);
	
	private static final String HTTP_NAME = PREFIX + "http";
	/**
	 * Messages related with HTTP calls
	 */
	public static final ILog HTTP = newLogger(HTTP_NAME);
	
	private static final String WEB_NAME = PREFIX + "web";
	/**
	 * Messages related with web UI components
	 */
	public static final ILog WEB = newLogger(WEB_NAME);
	
	private static final String AUTH_NAME = PREFIX + "auth";
	/**
	 * Messages related with authentication user management
	 */
	public static final ILog AUTH = newLogger(AUTH_NAME);
	
	private static ILog newLogger(String aName) {
		return new LpaLogger(aName);
	}
}
