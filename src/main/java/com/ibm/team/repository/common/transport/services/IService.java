package com.ibm.team.repository.common.transport.services;

import java.util.Map;

/**
 * A service implementation as the service registry manages it: the registry binds the services it
 * requires and uses, and hands it its configuration properties.
 */
public interface IService {

	/**
	 * @return the id of the component the service belongs to
	 */
	String getComponentId();

	/**
	 * @param services the required services, by name
	 */
	void bindRequiredServices(Map<String, Object> services);

	void unbindRequiredServices();

	void bindOptionalService(String serviceName, Object service);

	void unbindOptionalService(String serviceName, Object service);

	/**
	 * @param properties the values of the service's configuration properties, by name
	 */
	void updateConfigurationProperties(Map<String, Object> properties);
}
