package com.ibm.team.enterprise.build.client.deployment;

import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Build System Toolkit Deployment JFS Client
 *
 * This client is used to persist IDeployment objects into the Jazz File System.
 */
public interface IDeploymentJFSClient {

    /**
     * A deployment is addressed by three ids: branch, workspace and deployID. Each of the three is
     * needed to pick out one deployment.
     */
    IDeployment getDeployment(UUID branch, UUID workspace, UUID deployID) throws TeamRepositoryException;

    /**
     * This persists the given deployment into the Jazz File System, as the interface description
     * states.
     */
    void saveDeployment(IDeployment deployment) throws TeamRepositoryException;

    /**
     * Takes the same branch, workspace and deployID triple that getDeployment uses. A deployment
     * saved by saveDeployment is removed through that triple.
     */
    void deleteDeployment(UUID branch, UUID workspace, UUID deployID) throws TeamRepositoryException;

    /**
     * Deployment SPARQL query - get list of deployed packages
     * @param buildDefId id of buildDefinition
     * @param planUri Uri for SPARQL query plan
     * @return list of selections used in this query (e.g. packageName and packageVersion)
     * @throws TeamRepositoryException
     */
    List<SelectResult> queryAllDeployedPackages(UUID buildDefId, UUID planUri) throws TeamRepositoryException;

    /**
     * Deployment SPARQL query - get list of deployed packages
     * @param buildDefId id of buildDefinition, or null if don't want to filter by build definition
     * @param planUri Uri for SPARQL query plan
     * @param machineListId id of machine list, or null if don't want to filter by machine list
     * @return list of selections used in this query (e.g. packageName and packageVersion)
     * @throws TeamRepositoryException
     */
    List<SelectResult> queryAllDeployedPackages(UUID buildDefId, UUID planUri, UUID machineListId) throws TeamRepositoryException;

    /**
     * Deployment SPARQL query - get list of deployed packages
     * @param buildDefId id of buildDefinition, or null if don't want to filter by build definition
     * @param planUri Uri for SPARQL query plan
     * @param machineListId id of machine list, or null if don't want to filter by machine list
     * @param machineId id of machine in machine list
     * @return list of selections used in this query (e.g. packageName and packageVersion)
     * @throws TeamRepositoryException
     */
    List<SelectResult> queryAllDeployedPackages(UUID buildDefId, UUID planUri, UUID machineListId, UUID machineId)
        throws TeamRepositoryException;
}
