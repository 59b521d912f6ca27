package com.ibm.team.enterprise.buildmap.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Client Library for {@link IBuildMapService}. 
 * 
 * Sample usage:
 * 
 * <pre>
 *         IBuildMapClient buildMapClient =
 *                 (IBuildMapClient)repo.getClientLibrary(IBuildMapClient.class);
 * </pre>
 */
public interface IBuildMapClient {
	/**
     * Formatting options for the getBuildMap(String, String, DISPLAY_FORMAT) 
     * method which retrieves a JazzBuildMap for a buildResultUUID.
	 */
	public enum DISPLAY_FORMAT {
		/**
		 * Selects the stored document returned unchanged by getBuildMap(String, String). Passing
		 * null as the format has the same effect as XML.
		 */
		XML, // raw root BuildMap XML content
		/**
		 * Selects a rendering in which the stored XML is run through the translated stylesheet
		 * from BuildMapCssNlsHelper. Any failure in that step is reported as a
		 * TeamRepositoryException that carries only the error message.
		 */
		HTML // XSL-transformed HTML document
		}

	/**
	 * Retrieve a JazzBuildMap for specified 
	 * buildResultUUID and buildEngineUUID.
	 * 
	 * @param bldresUUID buildResultUUID for the build map to retrieve.
	 * @param engineUUID buildEngineUUID for the build map to retrieve.
	 * @return the JazzBuildMap build-shim conforming XML entity, safe as String.
	 * @throws TeamRepositoryException
	 */
    String getBuildMap(String bldresUUID, String engineUUID) throws TeamRepositoryException;
    
    /**
     * Persist this build map and Build Result.
     * 
     * @param bldResultContents build map document to save.
     *                          Must be a single-root document, meaning only one &lt;jbm:JazzBuildMap> 
     *                          is allowed for this bldResultContents document
     * @return  msg indicating status of the save operation
     * @throws TeamRepositoryException
     */
    String saveBuildMap(String bldResultContents) throws TeamRepositoryException;

	/**
     * Retrieve the build map XML document for the specified URI slug.
     * 
     * @param URI slug in format [0-9]+/[0-9]+
     * @return build map XML document (root is &lt;jbm:JazzBuildMap>), 
     *         or <code>null</code> if build map not found for the specified 
     *         URI.
     * @throws TeamRepositoryException
     */
    String getBuildMap(String slug) throws TeamRepositoryException;

	/**
     * Run a select query at the server.
     * 
     * @param query SQL string, possibly with markers
     * @return xml document with results
     * @throws TeamRepositoryException
     */
    String runSelectQuery(String query) throws TeamRepositoryException;
    
	/**
     * Run a select query at the server; this version also returns a
     * <code>paging-link</code> element when there is a next page of data.
     * Number of rows returned is limited by pageSize.
     * 
     * @param query 
     *            SQL string (MUST include marker substitutions in the query) 
     * @param pageSize
     *            number of rows to return
     *            
     * @return xml document with results,
     *         with the special <code>paging-link</code> element, if there are
     *         more pages of data.  The <code>paging-link</code> must be passed 
     *         to runPagingQuery to get the next page of results.
     * 
     * @throws TeamRepositoryException
     */
    String runSelectQuery2(String query, int pageSize) throws TeamRepositoryException;

	/**
     * Run an SQL query returning the next page of results, when provided valid
     * information that describes that next page of data.  See
     * <code>runSelectQuery2</code> to get more info on generating the "next"
     * page of data for an SQL select query.
     * 
     * @param pagingLink
     *            xml blob section from result of runSelectQuery2 call. 
     *            The xml blob section starts with <code>&lt;paging-link&gt;</code>.
     *          
     * @return   An XML serialization of the SQL result,
     *           with the special <code>paging-link</code> element, if there are
     *           more pages of data.  The <code>paging-link</code> must be passed 
     *           to runPagingQuery to get the next page of results.
     *           
     * @throws TeamRepositoryException
     */
    String runPagingQuery(String pagingLink) throws TeamRepositoryException;

	/**
     * Delete build result identified by specified
     * inputs if present in the repository.
     * 
     * @param bldresUUID  buildResultUUID
     * @param engineUUID  buildEngineUUID
     * 
     * @throws TeamRepositoryException
     */ 
    void deleteBuildMap(String bldresUUID, String engineUUID) throws TeamRepositoryException;

	/**
     * Retrieve a JazzBuildMap for specified 
     * buildResultUUID and buildEngineUUID in 
     * specified display format.
     * 
     * @param bldresUUID buildResultUUID for the build map to retrieve.
     * @param engineUUID buildEngineUUID for the build map to retrieve.
     * @param displayFormat specified formatting for the returned String
     *        \see DISPLAY_FORMAT
     * @return buildMap in specified display format
     * @throws TeamRepositoryException
     */
    public String getBuildMap(String bldresUUID, String engineUUID, DISPLAY_FORMAT displayFormat) throws TeamRepositoryException;
	
}
