package com.ibm.team.enterprise.deployment.common.jfs;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service to manage the persistent information neede by a Deployment.
 * A Deployment manages the job files that provide information about the
 * package and deploy work item assignments, along with query capabilities
 * to extract information related to a deployment request
 *
 */
public interface IDeploymentJFSService {
	
	/**
	 * Returns a Deployment from a saved JFS object
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 * @return the Deployment XML object or null or error
	 */
	public String getDeployment(String packageDefinitionUUID, String deploymentDefinitionUUID, String buildAgentUUID) throws TeamRepositoryException;
	
	/**
	 * Saves the Deployment object to the JFS storage
	 * @param deploy
	 * @param overwrite
	 * @throws TeamRepositoryException
	 */
	public void saveDeployment(String deploy, boolean overwrite) throws TeamRepositoryException;

	/**
	 * Deletes a Deployment 
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 * @throws TeamRepositoryException
	 */
	public void deleteDeployment(String packageDefinitionUUID, String deploymentDefinitionUUID, String buildAgentUUID) throws TeamRepositoryException;
	
	/**
	 * Runs a query and returns the results in an XML payload

	 * @param query
	 * @return the XML results
	 * @throws TeamRepositoryException
	 */
	public String runQuery(String query) throws TeamRepositoryException;
	
}
