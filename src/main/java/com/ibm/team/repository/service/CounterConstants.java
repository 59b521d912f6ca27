package com.ibm.team.repository.service;

/**
 * Constants that are part of the API for counting web service usage in jazz server.
 *
 */
public final class CounterConstants {
	/** Counter group for this productsite */
	public static final String COUNTER_GROUP = "web service";

	private CounterConstants() {
		//to prevent this class from being instantiated
	}

	/** Facet set for time based counters
	*/
	public static final String COUNTER_FACET_TIME = "elapsed time in seconds";
	/** Facet for counting bytes sent to the client */
	public static final String COUNTER_FACET_SENT = "bytes sent to client";
	/** Facet for counting bytes received from the client */
	public static final String COUNTER_FACET_RCVD = "bytes received from client";
}
