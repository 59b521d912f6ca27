/*
 * Shared indexer settings: timeouts, pool sizes, queue capacities, batch size, HTTP-style codes to
 * skip or retry, and default retry parameters. Interface fields are implicitly public static
 * final.
 */
package com.ibm.team.jis.lqe.espresso.common;

import java.util.HashMap;
import java.util.Map;

public interface IndexerConstants {

	/**
	 * No time unit is attached to these values here.
	 */
	long AWAIT_TERMINATION_TIMEOUT = 2;
	long TOTAL_TERMINATATION_WAIT = 300;
	long FUTURE_COMPLETION_TIMEOUT = 2;
	long SLEEP_TIME_SHORT = 100;

	// Pool tuning parameters
	int DEFAULT_FETCHER_COUNT = 1;
	int DEFAULT_BATCHER_COUNT = 1;
	int DEFAULT_WRITER_COUNT = 1;
	
	boolean DEFAULT_USE_DYNAMIC_THREAD_COUNT = true;
	int DEFAULT_FETCHER_TASK_QUEUE_SIZE = 100;
	int DEFAULT_NAMED_GRAPH_UPDATE_QUEUE_SIZE = 500;
	int DEFAULT_BATCH_DESCRIPTOR_QUEUE_SIZE = 25;
	
	// Should the fetcher require strictly valid syntax?
	boolean DEFAULT_FETCHER_STRICT_SYNTAX = false;
	
	int DEFAULT_BATCH_SIZE = 50;
	
	// List of HTTP exception codes to skip
	Integer[] SKIP_CANDIDATES = {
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
		5020
	};
	
	/**
	 * Shares the same array object as SKIP_CANDIDATES, so changing an element through either name
	 * changes both.
	 */
	Integer[] DEFAULT_SKIPPABLES = SKIP_CANDIDATES;
	
	// List of HTTP exception codes that will engage retry logic
	Integer[] RETRY_CANDIDATES = {
		408,
		
		500,
		503,
		504,
		
		5000,
		5001
	};
	
	/**
	 * A separate array with the same values as RETRY_CANDIDATES, so the two can be changed
	 * independently.
	 */
	Integer[] DEFAULT_RETRYABLES = {
		408,
		500,
		503,
		504,
		5000,
		5001
	};
	
	String PARAM_NAME_INTERVAL_MULTIPLIER = "intervalMultiplier";
	String PARAM_NAME_INTERVAL_THRESHOLD = "intervalThreshold";
	String PARAM_NAME_NUMBER_OF_RETRIES = "numberOfRetries";
	/**
	 * Defaults are strings so they fit the String-valued retry map.
	 */
	String DEFAULT_INTERVAL_MULTIPLIER = "2";
	String DEFAULT_INTERVAL_THRESHOLD = "60";
	String DEFAULT_NUMBER_OF_RETRIES = "5";
	
	/**
	 * Double-brace initialization creates an anonymous HashMap subclass. The map stays mutable and
	 * is shared by every user of this constant.
	 */
	Map<String, String> DEFAULT_RETRY_PARAMS = new HashMap<String, String>() {{
		put(PARAM_NAME_INTERVAL_MULTIPLIER, DEFAULT_INTERVAL_MULTIPLIER);
		put(PARAM_NAME_INTERVAL_THRESHOLD, DEFAULT_INTERVAL_THRESHOLD);
		put(PARAM_NAME_NUMBER_OF_RETRIES, DEFAULT_NUMBER_OF_RETRIES);
	}}; 
	
	long QUEUE_WAIT_TIMEOUT = 2;
	
}
