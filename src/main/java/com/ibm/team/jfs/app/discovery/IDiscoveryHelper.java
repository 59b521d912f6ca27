package com.ibm.team.jfs.app.discovery;

import java.io.IOException;

/**
 * Queries the discovery service (service registry) of one URI for service resources by type.
 * Instances come from {@link Discovery}.
 */
public interface IDiscoveryHelper {

	/**
	 * @param type the type URI of the service
	 * @param requestParams additional parameters, may be null
	 * @return a service resource of that type, or null when the registry lists none
	 * @throws IOException when the registry can't be read
	 */
	public IServiceResource getService(String type, DiscoveryRequestParams requestParams) throws IOException;

	/**
	 * @param type the type URI of the services
	 * @param requestParams additional parameters, may be null
	 * @return the service resources of that type, none when the registry lists none
	 * @throws IOException when the registry can't be read
	 */
	public IServiceResource[] getServices(String type, DiscoveryRequestParams requestParams) throws IOException;

	/**
	 * @param types the type URIs of the services
	 * @param requestParams additional parameters, may be null
	 * @return the service resources of those types
	 * @throws IOException when the registry can't be read
	 */
	public IServiceResource[] getServices(String[] types, DiscoveryRequestParams requestParams) throws IOException;

	/**
	 * @param type the type URI of the services
	 * @param name the URI of the property
	 * @param requestParams additional parameters, may be null
	 * @return the values of the property of all the service resources of that type
	 * @throws IOException when the registry can't be read
	 */
	public String[] getPropertyValues(String type, String name, DiscoveryRequestParams requestParams) throws IOException;

}
