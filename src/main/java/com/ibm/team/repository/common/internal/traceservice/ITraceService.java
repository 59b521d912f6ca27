package com.ibm.team.repository.common.internal.traceservice;

/**
 * Turns the server's query statistics and its debug trace on and off, for tests and tools that
 * reach the server as a service.
 */
public interface ITraceService {

	/**
	 * Starts collecting query statistics, from zero.
	 */
	void startStatistics();

	/**
	 * Writes the query statistics collected so far, and starts again from zero.
	 */
	void showStatistics();

	/**
	 * Stops collecting query statistics and drops those collected.
	 */
	void stopStatistics();

	/**
	 * Sends the server's log, at debug level, to the console.
	 */
	void startTrace();

	/**
	 * Turns the server's log off.
	 */
	void stopTrace();
}
