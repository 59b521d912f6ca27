package com.ibm.team.repository.service;

import java.util.Map;

/**
 * Wraps the service a component is given, so that the component calls the service through the
 * wrapper.
 */
public interface IServiceProviderWrapperFactory<T> {

	/**
	 * @param service the service to wrap
	 * @param prerequisiteServices the services the service was given, by name
	 * @param dependentComponentId the id of the component that is given the wrapper
	 */
	public T createWrappedService(T service, Map<String, Object> prerequisiteServices, String dependentComponentId);
}
