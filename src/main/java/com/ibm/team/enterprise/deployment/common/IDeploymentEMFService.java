/*
 * Declares repository operations to save, fetch and delete a deployment; fetch and delete find it
 * by a load item's UUID, unchanged ID and contribution UUID, and every call can throw
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.deployment.common;

import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployment;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IDeploymentEMFService {
    
    public void saveDeployment(IDeployment deployment) throws TeamRepositoryException;
    
    public IDeployment getDeployment(UUID loadItemUuid, UUID loadItemUnchangedId, UUID contributionId) throws TeamRepositoryException;
    /**
     * Takes the same three identifiers as getDeployment, in the same order, under different
     * parameter names.
     */
    public void deleteDeployment(UUID loadItemUuid, UUID unchangedId, UUID contributionUUID) throws TeamRepositoryException;
}
