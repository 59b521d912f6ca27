package com.ibm.team.enterprise.buildmap.common;

import com.ibm.team.enterprise.common.common.IEnterpriseService;

/**
 * Service interface for build maps.
 */

@Deprecated
public interface IBuildMapService extends IEnterpriseService {
	

	/**
	 * Get the build map of a build result.
	 *  
	 * @param buildResultBuildURI The URI of the build result.
	 * @param credentialsProvider The repository authentication credentials
	 * @return The build map XML.
	 */
	
    @Deprecated
	String getBuildMap(String buildResultBuildURI, String credentialsProvider);
	
	/**
	 * Get the build map identified by a slug.
	 *  
	 * @param buildMapSlug The build map slug.
	 * @return The build map XML.
	 */
	
	@Deprecated
	String getBuildMapForSlug(String buildMapSlug);
	
	
	/**
	 * Save a build map XML.
	 * 
	 *  @param buildMapXML The build map XML.
	 *  @return The response of the save operation.
	 * 
	 */
	
	@Deprecated
	String saveBuildMap(String buildMapXML);
	
    /**
     * Delete a build map from a repository.
     * 
     * @param buildResultBuildURI
     * @param credentialsProvider
     */

    @Deprecated
    void deleteBuildMap(String buildResultBuildURI, String credentialsProvider);
    
	/**
	 * Runs a select query of the given type and returns the response as a string. It is
	 * deprecated, like the rest of this interface.
	 */
	@Deprecated
	String runSelectQuery(String type, String query);

	/**
	 * Same as runSelectQuery, but also takes a limit on the results.
	 */
	@Deprecated
	String runSelectQuery2(String type, String query, int limit);

    /** Execute a paging query.
     * 
     * @param query the query.
     * @return response XML.
     */
    
    @Deprecated
    String runPagingQuery(String query);

}
