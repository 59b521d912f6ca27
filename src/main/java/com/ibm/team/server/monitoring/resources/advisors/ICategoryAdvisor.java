package com.ibm.team.server.monitoring.resources.advisors;

import com.ibm.team.server.monitoring.resources.IActiveResource;

/**
 * Interface for category advisor.
 * 
 * Category advisors are used to determine the category of resources.
 * Categories are used to present groups of resources in the UI.
 * 
 * Implementation classes must registered for the category advisor extension point and must
 * have a public no-argument constructor.
 */
public interface ICategoryAdvisor {
	/**
	 * Determines a category name for the given resource
	 * or <code>null</code> if this advisor does not apply on the provided resource.
	 * 
	 * @param resource the resource 
	 * @return the category name or <code>null</code>
	 */
	public String determineCategory(IActiveResource resource);
}
