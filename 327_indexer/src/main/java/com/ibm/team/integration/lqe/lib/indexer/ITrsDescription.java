package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;

import java.util.Map;

/**
 * A description of a Tracked Resource to be indexed into the LDE
 */
public interface ITrsDescription {

	// Connection details
	String getUrl();  //The URL of the TRS we are connecting to
	String getLabel(); //An arbitrary label set by the user so they can identify this connection
	/**
	 * Interval in seconds, default 60. Indexer calls review on every one-second tick whatever this
	 * value is.
	 */
	long getRefreshRate(); //The interval between TRS polls (in seconds)
	int getMaxThreadsBase(); //The maximum concurrent threads to devote to processing BASE  (RTC specific)
	int getMaxThreadsChangeLog(); //The maximum concurrent threads to devote to processing change log items (RTC specific)
	Map<String, String> getAuthProperties();  //A map of key-value pairs to enable authentication
	/**
	 * When true, SkipPolicy ignores getSkippableErrorTypes and skips SKIP_CANDIDATES plus error
	 * ids 400 to 600 inclusive.
	 */
	boolean skipAll(); //True if we tolerate all skippable failures; false if only the failures explicitly listed as skippable

	// Failure handling
	boolean continueWithUpdate();  //What to do with a failure to send an update to LDE... continue with updates, or stop processing
	/**
	 * Consulted by SkipPolicy only when skipAll is false; a null or empty array makes no error
	 * skippable.
	 */
	int[] getSkippableErrorTypes(); //What error types can be skipped
	Map<String, String> getRetryParams(); //Params to determine any retry policy
	int[] getRetryableErrorTypes(); //What error types are retryable

	// Policies
	String getAclUrl(); //Policy identifier -- optional string only used when a third party wishes to negotiate access to the TRS.
	/**
	 * If this is a REMOVE while no state exists for the URL, Indexer skips the TRS instead of
	 * creating a state.
	 */
	IOperation getRequestedOperation(); //The operation requested by the user that has yet to be processed
	INodeOperation getRequestedNodeOperation(); //The node operation requested by the user that has yet to be processed
	
	// Configuration constants
	public static final long DEFAULT_REFRESH_RATE = 60;         // default: Check the TRS changelog once every minute
	public static final int DEFAULT_MAX_THREADS_BASE = 2;       // default: Allocate max 2 threads to base processing
	public static final int DEFAULT_MAX_THREADS_CHANGE_LOG = 2; // default: Allocate max 2 threads to changelog processing
	public static final boolean DEFAULT_CONTINUE_WITH_UPDATE = true;  // default: Skip over failed updates
	public static final int[] DEFAULT_RETRYABLE_ERROR_TYPES = IndexerConstants.DEFAULT_RETRYABLES;  // default: what failures can be retried?
	public static final Map<String, String> DEFAULT_RETRY_PARAMS = IndexerConstants.DEFAULT_RETRY_PARAMS; // The default retry policy, if errors are retryables
	public static final boolean DEFAULT_SKIP_ALL = true;    //  true if we tolerate all skippable failures; false if only the failures explicitly listed as skippable
	public static final int[] DEFAULT_SKIPPABLE_ERROR_TYPES = IndexerConstants.SKIP_CANDIDATES; // default: what errors can we skip over?
	
	// Note: these are for EXTENDED authorization, and are irrelevant for all auth methods EXCEPT OAuth
	public static final String KEY_AUTH_TYPE = "authType";
	public static final String KEY_OAUTH_CONSUMER_KEY = "oAuth.consumerKey";
	public static final String KEY_OAUTH_CONSUMER_SECRET = "oAuth.consumerSecret";
	public static final String KEY_OAUTH_REQUEST_TOKEN_URL = "oAuth.requestTokenURL";
	public static final String KEY_OAUTH_USER_AUTHORIZATION_URL = "oAuth.userAuthorizationURL";
	public static final String KEY_OAUTH_ACCESS_TOKEN_URL = "oAuth.accessTokenURL";


	//Type of authentication (for extended auth) to use when accessing ProjectAreas
	public static final String VALUE_AUTH_TYPE_JTS_PRECONFIGURED = "jts-preconfigured";		// The auth auth type that uses preconfigured (on disk) JTS authentication preferences including http-proxy
	public static final String VALUE_AUTH_TYPE_JLIP_SSO = "jlip-sso";                       //The auth type that uses Single Sign On.
	public static final String VALUE_AUTH_TYPE_JLIP_AUTH_PROXY = "jlip-proxy";              //The auth type that uses a proxy.
	public static final String VALUE_AUTH_TYPE_OAUTH10A = "oauth10a";                       //The auth type that uses OAuth 1.0a.
	public static final String VALUE_AUTH_TYPE_NOAUTH = "noauth";                           //The auth type that is unprotected TRS

	public static final String KEY_REWRITE_PATTERN = "rewrite-pattern";
}
