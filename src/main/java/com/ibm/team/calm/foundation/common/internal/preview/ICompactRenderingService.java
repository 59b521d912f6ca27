package com.ibm.team.calm.foundation.common.internal.preview;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Compact Rendering Service to get compact rendering of resources
 */
public interface ICompactRenderingService {

	/**
	 * Gets the resource representations, including compact rendering information, as asset DTOs.
	 * 
	 * @param resourceUris
	 *            array of Resource ID's.
	 * @return array of Resource Representation objects
	 */
	ICompactRenderingRepresentation[] loadCompactRenderingRepresentations(String[] resourceUris) throws TeamRepositoryException;
	
}
