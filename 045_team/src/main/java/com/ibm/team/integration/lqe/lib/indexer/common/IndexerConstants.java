/*
 * Collects fixed values shared by the indexer: timing and pool-size defaults, code lists that sort
 * failed responses into skipped or retried, retry parameter names with defaults, a fixed internal
 * principal, metric names and attribute keys. Fields declared in an interface are implicitly
 * public static final, so every entry is set once when the interface is loaded.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

public interface IndexerConstants {
    public static final String SYSPROP_HTTP_USE_ACCEPT_HEADER_20        = "lqe.http.useAcceptHeader20";

    public final static String  BACKLINK_HEADER_VALUE                   = "LDX/1.0";

    /**
     * Same literal as ILQEVocabulary.NS; keep the two in step.
     */
    public static final String  XMLNS_LQE                               = "http://galbenia.net/ns/lqe#";

    
    /**
     * These timeouts and sleep values carry no unit here; the unit is fixed by the code that
     * passes them on.
     */
    public long AWAIT_TERMINATION_TIMEOUT                               = 2;    
    
    public long TOTAL_TERMINATATION_WAIT                                = 300;
    public long FUTURE_COMPLETION_TIMEOUT                               = 2;
    public long SLEEP_TIME_SHORT                                        = 100;

    /**
     * Each default count is one worker, for fetchers, batchers and writers alike.
     */
    public int DEFAULT_FETCHER_COUNT                                    = 1;
    public int DEFAULT_BATCHER_COUNT                                    = 1;
    public int DEFAULT_WRITER_COUNT                                     = 1;

    /**
     * Codes for which a failed resource is skipped. Values 400 to 417 and 500 to 505 lie in the
     * HTTP client and server error ranges, and the four-digit values lie outside them. 408, 500
     * and 504 also appear in RETRY_CANDIDATES while 503 does not, so membership in one list does
     * not exclude the other.
     */
    public int[] SKIP_CANDIDATES                                        = {          
        400,
        401,
        402,
        403,
        404,
        405,
        406,
        407,
        408,
        409,
        410,
        411,
        412,
        413,
        414,
        415,
        416,
        417,
        500,
        501,
        502,
        504,
        505,
        5000,
        5002,
        5010,
        5020,
    };
    
    public int[] RETRY_CANDIDATES                                        = {          
        408,
        500,
        503,
        504,
        5000,
        5001,
    };
    
    /**
     * Holds the same six codes as RETRY_CANDIDATES, in the same order, but as a separate array
     * object, so changing one array does not change the other.
     */
    public static final int[] DEFAULT_RETRYABLES                         = new int[] {
        408,
        500,
        503,
        504,
        5000,
        5001,
    };
    
    
    // Http retry parameters
    public String PARAM_NAME_INTERVAL_MULTIPLIER                        = "intervalMultiplier";
    public String PARAM_NAME_INTERVAL_THRESHOLD                         = "intervalThreshold";
    public String PARAM_NAME_NUMBER_OF_RETRIES                          = "numberOfRetries";
    
    /**
     * The defaults are kept as strings so DEFAULT_RETRY_PARAMS can map each parameter name to its
     * value in one String map: multiplier 2, threshold 60, retries 2.
     */
    public String DEFAULT_INTERVAL_MULTIPLIER                           = "2";
    public String DEFAULT_INTERVAL_THRESHOLD                            = "60";
    public String DEFAULT_NUMBER_OF_RETRIES                             = "2";
    
    /**
     * Double-brace initialisation creates an anonymous HashMap subclass filled when the interface
     * is loaded. Looking up each of the three PARAM_NAME_ keys returns the matching default above.
     */
    public static final Map<String,String> DEFAULT_RETRY_PARAMS         = new HashMap<String, String>() {{
        put(PARAM_NAME_INTERVAL_MULTIPLIER, DEFAULT_INTERVAL_MULTIPLIER);
        put(PARAM_NAME_INTERVAL_THRESHOLD, DEFAULT_INTERVAL_THRESHOLD);
        put(PARAM_NAME_NUMBER_OF_RETRIES, DEFAULT_NUMBER_OF_RETRIES);
    }};

    public long QUEUE_WAIT_TIMEOUT                                      = 2;
    
    /**
     * Anonymous Principal with a fixed name. It does not override equals, so equality with another
     * Principal is by reference, and matching by name needs getName().
     */
    public static final Principal INTERNAL_USER                         = new Principal() {        
        @Override
        public String getName() {
            return "lqe-internal";
        }
    };

    /**
     * BASEMETRICS and BASE_METRIC_NAME hold the same string, so either constant names the same
     * metric.
     */
    String BASEMETRICS                                                  = "basemetric";
    String DELETION_METRIC_NAME                                         = "deletionmetric";
    String BASE_METRIC_NAME                                             = "basemetric";    
        
    String KEY_ATTR_DATASOURCE                                          = "datasource";
    /** Ex. requirements or configuration */
    String KEY_ATTR_DATASOURCE_LABEL                                    = "datasource_label";
    
    public static final String MODEL_RESPONSE_CALLBACK_ATTR             = "model-response-callback";
}
