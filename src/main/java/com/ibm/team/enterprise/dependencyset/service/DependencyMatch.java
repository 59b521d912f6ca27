package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.scm.common.IVersionable;

/**
 * Return value from dependency resolvers.
 */
public class DependencyMatch {
	/**
	 * Both fields are set once in the constructor and never reassigned. Null values are kept as
	 * given.
	 */
	private IVersionable fVersionable;
	private IConfigurationUtility fConfig;
	/**
	 * API for individual resolvers to return dependency matches.
	 * @param versionable - the versionable for which we are trying to resolve dependencies
	 * @param configurationUtility - the configuration utility we used to match the dependency
	 */
	public DependencyMatch(IVersionable versionable, IConfigurationUtility configurationUtility) {
		fVersionable = versionable;
		fConfig = configurationUtility;
	}
	
	/**
	 * Return the versionable returned by the resolver.
	 * @return a Versionable
	 */
	public IVersionable getVersionable() {
		return fVersionable;
	}
	
	/**
	 * Return the {@link com.ibm.team.enterprise.services.common.utils.IConfigurationUtility IConfigurationUtility} 
	 * of the workspace that originated the match.
	 * @return configuration utility of the workspace
	 */
	public IConfigurationUtility getConfigurationUtility() {
		// This is the same utility passed to the constructor, identifying the workspace in which
		// the match was found.
		return fConfig;
	}
}
