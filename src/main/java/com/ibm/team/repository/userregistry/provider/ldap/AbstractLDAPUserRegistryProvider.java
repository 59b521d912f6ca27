package com.ibm.team.repository.userregistry.provider.ldap;

import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;

/**
 * Exposes the inherited configuration lookups as public methods, returning values exactly as the
 * configuration map holds them.
 */
public abstract class AbstractLDAPUserRegistryProvider extends AbstractUserRegistryProvider {

	/**
	 * Access to the configuration map.
	 */
	public Object getProperty(final String name){
		return getConfigurationProperty(name);
	}

	/**
	 * Access to the configuration map.
	 * 
	 * @return string representation of the property object
	 */
	public String getStringProperty(final String name){
		return getStringConfigProperty(name);
	}	
}
