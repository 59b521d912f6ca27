/*
 * Gathers shared indexer settings as interface constants: a system property name, wait and sleep
 * timings, default worker counts, error-code lists for skip and retry decisions, default retry
 * parameters, a fixed internal Principal, and metric and attribute key strings. Nothing here
 * computes anything beyond filling the map and creating the Principal.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

public interface IndexerConstants
{
	public static final String SYSPROP_HTTP_USE_ACCEPT_HEADER_20 = "lqe.http.useAcceptHeader20";
	
    public final String XMLNS_LQE = "http://galbenia.net/ns/lqe#";

    /**
     * The timing values carry no unit in code; each caller decides how to interpret them.
     */
    public final long AWAIT_TERMINATION_TIMEOUT = 2;
    public final long TOTAL_TERMINATATION_WAIT = 300;
    public final long FUTURE_COMPLETION_TIMEOUT = 2;
    public final long SLEEP_TIME_SHORT = 100;

    /**
     * Default counts of one for each of the three worker kinds.
     */
    public final int DEFAULT_FETCHER_COUNT = 1;
    public final int DEFAULT_BATCHER_COUNT = 1;
    public final int DEFAULT_WRITER_COUNT  = 1;
    
    /*
     *  400 Bad Request
     *  401 Unauthorized
     *  402 Payment Required
     *  403 Forbidden
     *  404 Not found 
     *  405 Method not allowed
     *  406 Not acceptable
     *  407 Proxy Authentication Required
     *  408 Request Timeout
     *  409 Conflict
     *  410 Gone
     *  411 Length Required
     *  412 Precondition Failed
     *  413 Payload Too Large
     *  414 URI Too Long
     *  415 Unsupported Media Type
     *  416 Range Not Satisfiable
     *  417 Expectation Failed
     *  
     *  500 Internal Server Error 
     *  501 Not implemented
     *  502 Bad Gateway
     *  504 Gateway Timeout
     *  505 HTTP Version not supported
     */
    public final int[] SKIP_CANDIDATES = new int[] {400,401,402,403,404,405,406,407,408,409,410,411,
    		                                        412,413,414,415,416,417,500,501,502,504,505,5000,
    		                                        5002,5010, 5020 };
    /**
     * Both retry arrays hold the same six codes. Of these, 408, 500, 504 and 5000 also appear in
     * SKIP_CANDIDATES, while 503 and 5001 appear only here.
     */
    public final int[] RETRY_CANDIDATES= new int[] {408, 500, 503, 504, 5000, 5001};
    public final int[] DEFAULT_RETRYABLES = new int[] {408, 500, 503, 504, 5000, 5001};
    
    /**
     * These names are the keys of DEFAULT_RETRY_PARAMS, and the defaults are kept as strings; for
     * example, numberOfRetries maps to "5".
     */
    public static final String PARAM_NAME_INTERVAL_MULTIPLIER = "intervalMultiplier";
    public static final String PARAM_NAME_INTERVAL_THRESHOLD = "intervalThreshold";
    public static final String PARAM_NAME_NUMBER_OF_RETRIES = "numberOfRetries";
    public static final String DEFAULT_INTERVAL_MULTIPLIER = "2";
    public static final String DEFAULT_INTERVAL_THRESHOLD = "60";
    public static final String DEFAULT_NUMBER_OF_RETRIES = "5";
    

    /**
     * Uses double-brace initialization: an anonymous HashMap subclass fills itself in an instance
     * initializer, which is why the serial warning is suppressed. The map ends up with exactly
     * three entries.
     */
    @SuppressWarnings("serial")
    public static final Map<String, String> DEFAULT_RETRY_PARAMS = new HashMap<String, String>()
    {
        { 
        	put(PARAM_NAME_INTERVAL_MULTIPLIER, DEFAULT_INTERVAL_MULTIPLIER); 
        	put(PARAM_NAME_INTERVAL_THRESHOLD, DEFAULT_INTERVAL_THRESHOLD);
        	put(PARAM_NAME_NUMBER_OF_RETRIES, DEFAULT_NUMBER_OF_RETRIES);
        }
    };

    public static final long QUEUE_WAIT_TIMEOUT = 2;
    
    
    /**
     * A single anonymous Principal shared by everyone who uses the constant; getName always
     * returns the same fixed name.
     */
    public static final Principal INTERNAL_USER = new Principal() 
    {
		@Override
		public String getName()
		{
			return "lqe-internal";
		}
	};
	
    public static final String METRIC_TYPE_CHANGE_LOG = "changelog";
    public static final String METRIC_TYPE_REMOVE = "remove";
    /**
     * BASEMETRICS and BASE_METRIC_NAME hold the same string, so they compare equal.
     */
    public static final String BASEMETRICS = "basemetric";
    public static final String DELETION_METRIC_NAME = "deletionmetric";
    public static final String BASE_METRIC_NAME = "basemetric";
    public static final String METRIC_TYPE_INITIAL_INDEX = "initialindex";
    public static final String METRIC_TYPE_REINDEX = "reindex";
    public static final String METRIC_TYPE_RETRY_TASK = "retrytask";
    
    public static final String KEY_ATTR_DATASOURCE = "datasource";
    public static final String KEY_ATTR_DATASOURCE_LABEL = "datasource_label";
    
    public static final String MODEL_RESPONSE_CALLBACK_ATTR = "model-response-callback";
}
