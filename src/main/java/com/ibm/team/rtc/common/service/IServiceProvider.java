package com.ibm.team.rtc.common.service;

/**
 * The result is typed by the requested interface, so callers need no cast.
 */
public interface IServiceProvider {

	/**
	 * Get an instance of the service that will be bound to the Service Registry in the appropriate
	 * scope
	 * @param serviceClass interface defining the service
	 * @return instance of the service implementation
	 */
	public <T> T getService(Class<T> serviceClass);
}
