package com.ibm.team.integration.lqe.lib.utils.service;

/**
 * A service that does its work on a thread of its own until it is shut down.
 */
public interface IBackgroundService {

	/**
	 * Stops the service for good.
	 */
	void shutdown();

	boolean isShutdown();
}
