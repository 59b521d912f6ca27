/*
 * Gathers shared indexer settings: worker counts, timeouts, HTTP status sets for skipping or
 * retrying, default retry parameters, a fixed internal principal and attribute keys. The code
 * gives no units for the timeout numbers.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

public interface IndexerConstants {
    
    public static final String SYSPROP_HTTP_USE_ACCEPT_HEADER_20 = "lqe.http.useAcceptHeader20";
	
	public static final String BACKLINK_HEADER_VALUE = "LDX/1.0";

	public static final String XMLNS_LQE = "http://galbenia.net/ns/lqe#";
	
	public static final long AWAIT_TERMINATION_TIMEOUT = 2;

	/**
	 * 5 * 60 evaluates to 300, in whatever unit callers pair it with.
	 */
	public static final long TOTAL_TERMINATATION_WAIT = 5 * 60;

	public static final long FUTURE_COMPLETION_TIMEOUT = 2;
	
	public static final long SLEEP_TIME_SHORT = 100;

	public static final int DEFAULT_FETCHER_COUNT = 1;
	
	public static final int DEFAULT_BATCHER_COUNT = 1;

	public static final int DEFAULT_WRITER_COUNT = 1;

	/**
	 * 408, 500, 504 and 5000 are also in the retry list, while 503 and 5001 are only there, so a
	 * code's handling can depend on which list a caller checks first.
	 */
	public static final int[] SKIP_CANDIDATES = { 400, 401, 402, 403, 404, 405, 406, 
												  407, 408, 409, 410, 411, 412, 413, 
												  414, 415, 416, 417, 500, 501, 502, 
												  504, 505, 5000, 5002, 5010, 5020};

	public static final int [] RETRY_CANDIDATES = { 408, 500, 503, 504, 5000, 5001 };
	
	/**
	 * Holds the same six codes as RETRY_CANDIDATES, but as a separate array.
	 */
	public static final int [] DEFAULT_RETRYABLES = { 408, 500, 503, 504, 5000, 5001 };
	
	public static final String PARAM_NAME_INTERVAL_MULTIPLIER = "intervalMultiplier";
	
	public static final String PARAM_NAME_INTERVAL_THRESHOLD = "intervalThreshold";
	
	public static final String PARAM_NAME_NUMBER_OF_RETRIES = "numberOfRetries";
	
	public static final String DEFAULT_INTERVAL_MULTIPLIER = "2";
	public static final String DEFAULT_INTERVAL_THRESHOLD = "60";
	public static final String DEFAULT_NUMBER_OF_RETRIES = "0";
		
	/**
	 * Built as an anonymous HashMap subclass whose instance initializer fills the three entries.
	 * The values stay decimal strings, and the retry count defaults to "0".
	 */
	public static final Map<String,String> DEFAULT_RETRY_PARAMS =  new HashMap<String,String>() {
		{
			put(PARAM_NAME_INTERVAL_MULTIPLIER, DEFAULT_INTERVAL_MULTIPLIER);
			put(PARAM_NAME_INTERVAL_THRESHOLD, DEFAULT_INTERVAL_THRESHOLD);
			put(PARAM_NAME_NUMBER_OF_RETRIES, DEFAULT_NUMBER_OF_RETRIES);
		}
	};
		
	public static final long QUEUE_WAIT_TIMEOUT = 2;
	
	public static final Principal INTERNAL_USER = new Principal() {
		@Override
		public String getName() {
			return "lqe-internal";
		}
	};

	public static final String BASEMETRICS = "basemetric";

	public static final String DELETION_METRIC_NAME = "deletionmetric";

	/**
	 * Same string as BASEMETRICS, so either constant matches the other.
	 */
	public static final String BASE_METRIC_NAME = "basemetric";

	// http context
	public static final String KEY_ATTR_DATASOURCE = "datasource";
	public static final String KEY_ATTR_DATASOURCE_LABEL = "datasource_label";
	public static final String MODEL_RESPONSE_CALLBACK_ATTR = "model-response-callback";	
	
}
