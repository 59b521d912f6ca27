package com.ibm.team.integration.lqe.lib.utils.service;

/**
 * A destination that an {@link IDispatcher} hands the pushed objects to.
 */
public interface IDispatcherDestination<T> {

	/**
	 * @param payload
	 *            the object to take
	 * @return true when the object was taken; false to have it offered again later
	 */
	boolean push(T payload);

	/**
	 * @return the id of this destination; destinations with the same id count as one
	 */
	String getId();
}
