/*
 * Declares the settings of one TRS feed: its URL, label and refresh rate, separate thread limits
 * for base and change log processing, string authentication properties, and retry and skip
 * settings keyed by integer error types.
 */
package com.ibm.team.jis.lqe.config;

import java.util.Map;

public interface ITRSDescription {

	/**
	 * The VALUE_AUTH_TYPE_ constants list the values given for the auth-type key.
	 */
	public static final String KEY_AUTH_TYPE = "auth-type";
	
	public static final String KEY_OAUTH_CONSUMER_KEY = "oauth-consumer-key";
	public static final String KEY_OAUTH_CONSUMER_SECRET = "oauth-consumer-secret";
	public static final String KEY_OAUTH_REQUEST_TOKEN_URL = "oauth-request-token-url";
	public static final String KEY_OAUTH_USER_AUTHORIZATION_URL = "oauth-user-authorization-url";
	public static final String KEY_OAUTH_ACCESS_TOKEN_URL = "oauth-access-token-url";

	public static final String KEY_REWRITE_PATTERN = "rewrite-pattern";
	
	public static final String VALUE_AUTH_TYPE_JTS_PRECONFIGURED = "jts-preconfigured";
	public static final String VALUE_AUTH_TYPE_JLIP_SSO = "jlip-sso";
	public static final String VALUE_AUTH_TYPE_JLIP_AUTH_PROXY = "jlip-proxy";
	public static final String VALUE_AUTH_TYPE_OAUTH10A = "oauth10a";
	public static final String VALUE_AUTH_TYPE_NOAUTH = "noauth";
	
	public final static String TYPE = "trsdescription";
	
	public String getUrl();
	
	public String getLabel();
	public void setLabel(String label);
	
	/**
	 * The getter returns a boxed Long that can be null, but the setter takes a primitive long, so
	 * the rate cannot be set back to null through it.
	 */
	public Long getRefreshRate();
	public void setRefreshRate(long refreshRate);
	
	public int getMaxThreadsBase();
	public void setMaxThreadsBase(int maxThreadsBase);
	
	public int getMaxThreadsChangeLog();
	public void setMaxThreadsChangeLog(int maxThreadsChangeLog);
	
	/**
	 * The map holds String keys and String values, such as the auth-type and OAuth keys named
	 * above.
	 */
	public void setAuthProperties(Map<String, String> authProperties);
	
	public Map<String, String> getAuthProperties();
	
	public boolean isContinueWithUpdate();
	public void setContinueWithUpdate(boolean continueWithUpdate);

	/**
	 * Retryable and skippable error types are kept as separate Integer arrays, beside the
	 * continueWithUpdate and skipAll flags.
	 */
	public Integer[] getRetryableErrorTypes();
	public void setRetryableErrorTypes(Integer[] retryableErrorTypes);
	
	public void setRetryParams(Map<String, String> retryParams);
	
	public Map<String, String> getRetryParams();
	
	public boolean isSkipAll();
	public void setSkipAll(boolean skipAll);

	public Integer[] getSkippableErrorTypes();
	public void setSkippableErrorTypes(Integer[] skippableErrorTypes);
	
}
