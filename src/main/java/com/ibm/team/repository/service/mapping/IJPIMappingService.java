package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service which maps between project identifiers (JPIs) and URLs.
 */
public interface IJPIMappingService {
	
	/**
	 * Returns true if this service has any project mappings
	 * 
	 * @throws   	TeamRepositoryException
	 */
	public boolean hasMappings() throws TeamRepositoryException;
	
	/**
	 * Returns the URL associated with the given JPI.
	 * 
	 * @param jpi the project identifier
	 */
	public String jpiToUrl(String jpi) throws TeamRepositoryException;
	
	/**
	 * Returns the JPI associated with the given URL.
	 * 
	 * @param url the URL
	 */
	public String urlToJpi(String url) throws TeamRepositoryException;

	/**
	 * Returns the etag of the mappings.
	 */
	public String getMappingsEtag() throws TeamRepositoryException;
	
	/**
	 * Returns the last modified time of the mappings as a String date.
	 */
	public String getMappingsLastModified() throws TeamRepositoryException;
}
