package com.ibm.team.repository.service.mapping;

import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

/**
 * Service that provides the potential URL mappings for a server rename.
 */
public interface IPotentialURLMappingService {
	
	/**
	 * Gets a list of potential mapping URLs, leaving out the given URLs, each
	 * described with the given description.
	 * 
	 * @param ignoreUrls the URLs to leave out
	 * @param urlDescription the description of the returned URLs
	 * @throws   	TeamRepositoryException
	 */
	public List<URLInfo> getAllPotentialMappingURLs(Collection<String> ignoreUrls, String urlDescription ) throws TeamRepositoryException;
}
