/*
 * Declares the string-in, string-out build map service: fetch a map by repository and build
 * definition or by slug, save or delete one, and run select or paging queries.
 */
package com.ibm.team.enterprise.buildmap.common;

public interface IBuildMapService {

	public String getBuildMap(String repositoryAddress, String buildDefinitionItemId);
	public String getBuildMapForSlug(String slug);
	
	public String saveBuildMap(String buildMapXmlWithDefinitionItemIdInBuild);
	
	public void deleteBuildMap(String repositoryAddress, String buildDefinitionUUID);

	public String runSelectQuery(String queryString, String repositoryAddress);
	
	public String runSelectQuery2(String queryString, String repositoryAddress, int limit);
	
	public String runPagingQuery(String queryString);

}
