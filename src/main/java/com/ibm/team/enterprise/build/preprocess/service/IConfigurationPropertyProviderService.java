package com.ibm.team.enterprise.build.preprocess.service;

/**
 * Interface for accessing information about a build configuration/resolved build configuration.
 */
public interface IConfigurationPropertyProviderService {
	
	/**
	 * The key string equals the constant name's suffix. $NON-NLS-1$ marks the literal as not for
	 * translation.
	 */
	public static final String PROPERTY_considerOnlyOutgoingChangesetsInPersonalBuild = "considerOnlyOutgoingChangesetsInPersonalBuild"; //$NON-NLS-1$
	
	/**
	 * @return Whether only the outgoing changesets should be considered in a personal build. 
	 */
	public boolean isConsiderOnlyOutgoingChangesetsInPersonalBuild();
}
