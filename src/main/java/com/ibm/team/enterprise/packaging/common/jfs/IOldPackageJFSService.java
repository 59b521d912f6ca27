package com.ibm.team.enterprise.packaging.common.jfs;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Remote interface for the Package JFS Service.
 *  
 *
 */
public interface IOldPackageJFSService 
{		
	/**
	 * Returns an RDF/XML representation of a Package.
	 * <p>
	 * Null is returned if the Package does not exist in JFS.
	 * </p>
	 * @param buildResultUUID
	 * @param buildDefinitionUUID
	 * @return
	 * @throws TeamRepositoryException
	 */
	public String getPackage(String buildResultUUID, String buildDefinitionUUID) throws TeamRepositoryException;
		
	/**
	 * Saves the specified Package to JFS.
	 * 
	 * @param rdfXml - RDF/XML representation of a Package.
	 * @throws TeamRepositoryException
	 */
	public void saveNewPackage(String rdfXml) throws TeamRepositoryException;
	
	/**
	 * Updates an existing saved Package in JFS
	 * 
	 * @param rdfXml - RDF/XML representation of a Package.
	 * @throws TeamRepositoryException
	 */
	public void modifyPackage(String rdfXml) throws TeamRepositoryException;
	
	/**
	 * Deletes an existing Package in JFS.
	 * 
	 * @param buildResultUUID
	 * @param buildDefinitionUUID
	 * @throws TeamRepositoryException
	 */
	public void deletePackage(String buildResultUUID, String buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * Marks an existing Package for deletion.
	 * 
	 * @param buildResultUUID
	 * @param buildDefinitionUUID
	 * @throws TeamRepositoryException
	 */
	public void markedForDeletion(String buildResultUUID, String buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * Executes the specified JFS query to get Package objects
	 * 
	 * @param jfsQuery
	 * @return
	 */
	public String runQuery(String jfsQuery) throws TeamRepositoryException;
}
