package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Maps a URL inside the namespace being renamed to the URL or JPI of its destination data.
 */
public interface IURIMappingService {
	
	/**
	 * Returns the URL of the destination data for a URL inside the namespace being renamed.
	 *  
	 * @param iri the URL of the data to be mapped.
	 */
	String getUrl(String iri) throws TeamRepositoryException;

	/**
	 * Returns the JPI of the destination data for a URL inside the namespace being renamed.
	 * 
	 * @param iri the URL of the data to be mapped.
	 */
	String getJpi(String iri) throws TeamRepositoryException;
}
