package com.ibm.rdm.fronting.server.services.types;

/**
 * Gives the type system of a project, in the default configuration or in a given one.
 */
public interface IProjectTypeSystemProvider {

	IProjectTypeSystem getProjectTypesystem(String projectUrl);

	IProjectTypeSystem getProjectTypesystem(String projectUrl, String configurationUrl);

	/**
	 * Drops the type systems kept for the configuration, so that they are read again.
	 */
	void invalidateTypeSystems(String configurationUrl);
}
