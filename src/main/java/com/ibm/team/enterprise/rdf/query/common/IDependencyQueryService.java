package com.ibm.team.enterprise.rdf.query.common;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Query service used to run SPARQL queries against the dependency data.
 *
 */
public interface IDependencyQueryService {

	/**
     * Runs the given SELECT query.
     * 
     * @param selectQuery
     * @return json
     * @throws TeamRepositoryException
     */
	public String runSELECTQuery(String selectQuery) throws TeamRepositoryException;
    /**
     * Like runSELECTQuery, but takes a modified-since limit for the indexed data.
     * 
     * @param selectQuery
     * @param modifiedAfter minimum age of indexing before the index is considered "current".
     * @param alm_host where to run the query. 
     * @return json
     * @throws TeamRepositoryException
     */

	public String runSELECTQueryWithModifiedSince(String selectQuery, String modifiedAfter, String alm_host) throws TeamRepositoryException;
    /**
     * Returns the dependencies of the given files.
     * 
     * @param commaDelimitedFilePathList comma delimited list of file paths. Include the stream name if necessary.
     * @param alm_host the host to query.
     * @return json
     * @throws TeamRepositoryException
     */
    public String getFileDependencies(String commaDelimitedFilePathList, String alm_host) throws TeamRepositoryException;
    
	/**
	 * 
	 * @return The index update wait time.
	 */
	public long getIndexUpdateWaitTime();
    /**
     * Queries the dependencies metadata.
     * @param componentUUID
     * @param dependentFilePathsList
     * @param streamUUID
     * @return json
     * @throws TeamRepositoryException
     */
	public String executeDependenciesMetadataQuery(UUID componentUUID,  String dependentFilePathsList, String streamUUID) throws TeamRepositoryException;
	/**
	 * Queries the impacts.
	 * @throws TeamRepositoryException
	 */
	public String executeImpactsQuery(UUID componentUUID,  String dependentFilePathsList, String streamUUID) throws TeamRepositoryException;
    /**
     * Queries the dependency data of a file.
     * @param streamUUID
     * @param fileUUID
     * @return json
     * @throws TeamRepositoryException
     */
	public String executeFileDependencyDataQuery(UUID streamUUID, UUID fileUUID) throws TeamRepositoryException;
	/**
	 * Queries the logical dependencies of a file.
	 * @param componentUUID
	 * @param logicalFileUUID
	 * @return json
	 * @throws TeamRepositoryException
	 */
	public String executeLogicalDependenciesQuery(UUID componentUUID, UUID logicalFileUUID) throws TeamRepositoryException;
	
}
