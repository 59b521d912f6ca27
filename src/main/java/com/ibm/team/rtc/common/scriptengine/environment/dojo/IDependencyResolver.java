package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import java.util.List;

/**
 * Resolves dependencies for defines between Dojo components that don't actually depend on
 * each other, but are linked together using a shared define call.
 */
public interface IDependencyResolver {

	/**
	 * Returns a list of dependencies for a define of a given type. Dependencies listed
	 * here will be loaded using dojo.require() before loading the actual define.
	 * @param defineName
	 *            The name of the define for which additional dependencies are requested.
	 * @return The list of dependencies to load using dojo.require()
	 */
	List<String> getDependencies(String defineName);
}
