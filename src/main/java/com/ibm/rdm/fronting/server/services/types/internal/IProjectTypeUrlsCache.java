package com.ibm.rdm.fronting.server.services.types.internal;

import java.util.List;

/**
 * Per-project cache of type resource URLs.
 */
public interface IProjectTypeUrlsCache {

	/**
	 * The result may be null for a project that is not cached.
	 */
	public List<String> getProjectTypes(String projectUrl);

	/**
	 * Invalidates the cached type URLs of the given project.
	 * 
	 */
	public void invalidate(String projectUrl);
}
