package com.ibm.team.integration.lqe.lib.utils.service;

/**
 * Takes objects on any thread and hands each to every registered destination.
 */
public interface IDispatcher<T> {

	/**
	 * Queues an object for all destinations registered now.
	 */
	void push(T payload);

	void register(IDispatcherDestination<T> destination);

	/**
	 * @return true when the destination was registered
	 */
	boolean unregister(IDispatcherDestination<T> destination);

	/**
	 * Stops dispatching; the dispatcher can't be used again.
	 */
	void shutdown();

	boolean isShutdown();

	/**
	 * @return true while the dispatcher runs and has a destination
	 */
	boolean isAvailable();
}
