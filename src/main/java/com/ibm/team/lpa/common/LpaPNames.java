/*
 * Declares the string keys naming the application's configuration parameters for JTS discovery,
 * HTTP client behaviour, caching and change-event limits.
 */
package com.ibm.team.lpa.common;

/**
 * Parameter names constant declarations.
 */
public class LpaPNames {
    /**
     * The same prefix is used by the JTS attribute names in CommonContext, but the suffixes
     * differ, so the two sets of keys do not collide.
     */
    public static final String JTS_DISCOVERY_URL = "com.ibm.team.lpa.app.jtsDiscoveryUrl";

	public static final String HTTP_CLIENT_ENABLE_WHITELIST = "com.ibm.team.lpa.app.http.client.enableWhitelist";

	public static final String HTTP_CLIENT_ENABLE_COOKIE_FILTER = "com.ibm.team.lpa.app.http.client.enableCookieFilter";

	/**
	 * Unlike the other HTTP client keys, this key and the next omit the ".client" segment, so
	 * their values do not follow the constant names' prefix.
	 */
	public static final String HTTP_CLIENT_ENABLE_RESPONSE_ERROR_LOGGING = "com.ibm.team.lpa.app.http.logMessagesOnError";

	public static final String HTTP_CLIENT_ENABLE_RESPONSE_ERROR_LOGGING_FOR_SERVICE_NOT_AVAILABLE = "com.ibm.team.lpa.app.http.logMessagesOnServiceNotAvailable";

	public static final String HTTP_CLIENT_ENABLE_CACHE = "com.ibm.team.lpa.app.http.client.enableCache";

	public static final String CHANGE_EVENT_MONITOR_PERIOD = "com.ibm.team.lpa.app.changeEventMonitorPeriod";

	public static final String MAX_CHANGE_EVENTS = "com.ibm.team.lpa.app.maxChangeEvents";

	public static final String MAX_USER_CHANGE_EVENTS = "com.ibm.team.lpa.app.maxUserChangeEvents";

	public static final String HTTP_CLIENT_CACHE_DEFAULT_EXPIRATION = "com.ibm.team.lpa.app.http.client.cache.defaultExpiration";

	public static final String HTTP_CLIENT_CACHE_MAX_ENTITIES = "com.ibm.team.lpa.app.http.client.cache.maxEntities";

	public static final String HTTP_CLIENT_CACHE_MAX_CONTENT_LENGTH = "com.ibm.team.lpa.app.http.client.cache.maxContentLength";
}
