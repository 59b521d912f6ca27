package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;

import java.util.Map;

/**
 * ITrsDescription SPI.
 */
public interface ITrsDescription {

    /**
     * The refresh rate is in seconds, the same unit getRefreshRate returns.
     */
    long DEFAULT_REFRESH_RATE = 60L;

    /**
     * Separate thread caps apply to base and change log fetching. Both default to 2.
     */
    int DEFAULT_MAX_THREADS_BASE = 2;
    int DEFAULT_MAX_THREADS_CHANGE_LOG = 2;

    boolean DEFAULT_CONTINUE_WITH_UPDATE = true;

    /**
     * These constants share the same array and map objects held by IndexerConstants, so they must
     * not be modified in place.
     */
    int[] DEFAULT_RETRYABLE_ERROR_TYPES = IndexerConstants.DEFAULT_RETRYABLES;
    Map<String, String> DEFAULT_RETRY_PARAMS = IndexerConstants.DEFAULT_RETRY_PARAMS;

    boolean DEFAULT_SKIP_ALL = true;
    int[] DEFAULT_SKIPPABLE_ERROR_TYPES = IndexerConstants.SKIP_CANDIDATES;

    /**
     * These are the values for trsLog(). The default is OFF.
     */
    String TRS_LOG_OFF = "OFF";
    String TRS_LOG_DEBUG = "DEBUG";
    String TRS_LOG_TRACE = "TRACE";
    String DEFAULT_TRS_LOG = TRS_LOG_OFF;

    /**
     * These keys are read from getAuthProperties(). authType holds one of the VALUE_AUTH_TYPE_
     * strings below.
     */
    String KEY_AUTH_TYPE = "authType";

    String KEY_OAUTH_CONSUMER_KEY = "oAuth.consumerKey";
    String KEY_OAUTH_CONSUMER_SECRET = "oAuth.consumerSecret";
    String KEY_OAUTH_REQUEST_TOKEN_URL = "oAuth.requestTokenURL";
    String KEY_OAUTH_USER_AUTHORIZATION_URL = "oAuth.userAuthorizationURL";
    String KEY_OAUTH_ACCESS_TOKEN_URL = "oAuth.accessTokenURL";

    String KEY_REWRITE_PATTERN = "rewrite-pattern";

    String VALUE_AUTH_TYPE_JTS_PRECONFIGURED = "jts-preconfigured";
    String VALUE_AUTH_TYPE_JSA_SSO = "jsa-sso";
    String VALUE_AUTH_TYPE_OAUTH10A = "oauth10a";
    String VALUE_AUTH_TYPE_NOAUTH = "noauth";

    /**
     * @return TRS feed URL
     */
    public String getUrl();

    /**
     * @return human-readable label for TRS feed
     */
    public String getLabel();

    /**
     * @return Refresh rate in seconds
     */
    public long getRefreshRate();

    /**
     * @return max number of threads to use on base fetching operations
     */
    public int getMaxThreadsBase();

    /**
     * @return max number of threads to use on change log fetching operations
     */
    public int getMaxThreadsChangeLog();

    /**
     * @return properties relevant to authentication
     */
    public Map<String, String> getAuthProperties();

    /**
     * @return whether to update a batch of resources even if some failed to load
     */
    public boolean continueWithUpdate();

    /**
     * @return The set of HTTP error response codes (non-200) from a data source we will try again for
     */
    public int[] getRetryableErrorTypes();

    /**
     * @return The content of retry params
     */
    public Map<String, String> getRetryParams();

    /**
     * @return Record all errors except those listed in RetryableErrorTypes
     */
    public boolean skipAll();

    /**
     * @return The set of HTTP error response codes (non-200) from a data source we will not try again for
     */
    public int[] getSkippableErrorTypes();

    /**
     * @return ACL feed URL
     */
    public String getAclUrl();

    /**
     * @return Type property to distinguish between multiple kinds of descriptions
     */
    public String getType();

    /**
     * @return Human readable title, if different from the label
     */
    public String getTitle();
    
    /**
     * A description carries a feed operation request and a node-wide request, each of a different
     * enum type.
     */
    public IOperation getRequestedOperation();

    public INodeOperation getRequestedNodeOperation();
    
    public String trsLog();
}
