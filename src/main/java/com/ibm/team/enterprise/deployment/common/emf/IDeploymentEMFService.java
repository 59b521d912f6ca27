package com.ibm.team.enterprise.deployment.common.emf;

import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployment;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * A deployment is keyed by package definition, deployment definition and build agent UUIDs, the
 * same three ids DeploymentUtil.generateSlug combines; callers of getDeployment must handle null
 * when no match exists.
 */
public interface IDeploymentEMFService {

	/**
	 * Delete a Deployment
	 * 
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 * @throws TeamRepositoryException
	 */
	void deleteDeployment(UUID packageDefinitionUUID, UUID deploymentDefinitionUUID, UUID buildAgentUUID) throws TeamRepositoryException;

	/**
	 * Save a Deployment definition
	 * 
	 * @param deployment
	 * @throws TeamRepositoryException
	 */
	void saveDeployment(IDeployment deployment) throws TeamRepositoryException;
	
	/**
	 * Retrieve an existing deployment.
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 * @return null if one does not exist with the identifiers presented.
	 * @throws TeamRepositoryException
	 */
	IDeployment getDeployment(UUID packageDefinitionUUID, UUID deploymentDefinitionUUID, UUID buildAgentUUID) throws TeamRepositoryException;
}
