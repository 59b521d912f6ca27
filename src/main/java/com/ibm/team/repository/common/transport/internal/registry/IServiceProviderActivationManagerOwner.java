package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.util.Map;

import org.osgi.framework.Filter;

/**
 * Owner of the activation manager of a service provider.
 */
public interface IServiceProviderActivationManagerOwner {
	/**
	 * Returns this owner's service configuration.
	 * @return the owner's service configuration or <code>null</code> if it has not been set
	 */
	ServiceConfiguration getConfiguration() ;
	
	/**
	 * Returns <code>true</code> if the owner's implementation was activated and 
	 * <code>false</code> if not.
	 * @return <code>true</code> if the owner's implementation was activated and 
	 * 		<code>false</code> if not
	 */
	boolean isActivated();
	
	/**
	 * Returns the service of the specified class that matches the specified filter.
	 * @return the matching service
	 * @throws TeamServiceRegistryException 
	 */
	public <T> T getService(Class<T> clazz, Filter filter) throws TeamServiceRegistryException ;

	/**
	 * Returns a map from prerequisite service names to services
	 */
	public Map<String, Object> getPrerequisiteServices();
}
