package com.ibm.team.enterprise.build.preprocess.service;

/**
 * IBuildableFilesAndOutputsExtensionContext provides access to some utilities.
 * These utilities are those which plugged in services might need to interact with.
 */
public interface IBuildableFilesAndOutputsExtensionContext {

	/**
	 * Gets an available service.
	 * @param <T> The expected object type.
	 * @param interfaze The class corresponding to the expected object type.
	 * @return An instance of the requested interface.
	 */
	public <T> T getService(Class<T> interfaze);
	
	/**
	 * @return the URL of the public repository.
	 */
	public String getPublicRepositoryURL();
	
}
