/*
 * Stores, reads and deletes deployment records as resources in the "team_enterprise_deployment"
 * namespace of JFS storage, and runs SPARQL SELECT queries against that storage. Each public
 * method first gets OAuth credentials for the signed-in user from the base class. It then makes
 * its storage call through a ResourceUtil built from those credentials, and the get, save and
 * delete calls run inside a repository transaction. Get and delete derive a record's slug from the
 * package definition, deployment definition and build agent UUIDs, while save takes the slug from
 * the parsed deployment.
 */
package com.ibm.team.enterprise.internal.deployment.service.jfs;

import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.IDeploymentJFSService;
import com.ibm.team.enterprise.internal.deployment.common.jfs.Deployment;
import com.ibm.team.enterprise.internal.deployment.common.jfs.DeploymentJFSParser;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.Query;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import org.apache.http.HttpException;

public class DeploymentJFSService extends OAuthTeamRawService implements IDeploymentJFSService {

    @Override
    public String getDeployment(final String packageDefinitionUUID, final String deploymentDefinitionUUID, final String buildAgentUUID) throws TeamRepositoryException {

        // Credentials are obtained before the transaction starts and captured by the anonymous
        // runnable, so an OAuth failure surfaces as a TeamRepositoryException without entering the
        // transaction.
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        final ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);

        // The first argument is true here and false in saveDeployment and deleteDeployment, the
        // two methods that change storage.
        return (String) transactionService.runInTransaction(true, new ITransactionRunnable<String>() {
            @Override
            public String run() throws TeamRepositoryException {
                try {
                    ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
                    Resource resource = resourceUtil
                            .getResource("team_enterprise_deployment", Deployment.generateSlug(packageDefinitionUUID, deploymentDefinitionUUID, buildAgentUUID));

                    // Callers receive an empty string, not null, when no record exists for the
                    // three UUIDs.
                    if (resource == null) {
                        return "";
                    } else {
                        return ResourceUtil.getStringFromStream(resource.getContent());
                    }
                } catch (Exception e) {
                    // Any failure, including one from reading the content stream, is wrapped so
                    // that the runnable throws only TeamRepositoryException.
                    throw new TeamRepositoryException(e);
                }
            }
        });

    }

    @Override
    public void saveDeployment(String rdfXml, final boolean overwrite) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        DeploymentJFSParser jfsParser = new DeploymentJFSParser();

        // Parsing happens before the transaction. The cast assumes the parser returns an
        // IDeployment for this RDF/XML, because a ClassCastException is unchecked and is not
        // caught here.
        final IDeployment deployment = (IDeployment) jfsParser.toJFSResource(rdfXml);

        ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);

        transactionService.runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                try {
                    ResourceUtil util = new ResourceUtil(oauthInfo);

                    try {
                        // Creation is tried first, after the namespace is made to exist. An
                        // HttpException from create is handled as an existing record:
                        // updateResource replaces it only when overwrite is true, and otherwise
                        // the error is thrown.
                        util.createResource(createDeploymentNamespace(util), deployment.getSlug(), deployment.getStoragePresentation());
                    } catch (HttpException e) {
                        // if the update flag is set, the resource already exists, update it.
                        if (overwrite) {
                            // Resource exists, update it
                            util.updateResource("team_enterprise_deployment", deployment.getSlug(), deployment.getStoragePresentation());
                        } else {
                            // It's a real error!
                            throw new TeamRepositoryException(e);
                        }
                    }
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });

    }

    /**
     * Deletes the record whose slug is built from the three UUIDs, in a transaction of its own,
     * and wraps every exception from the delete call.
     */
    public void deleteDeployment(final String packageDefinitionUUID, final String deploymentDefinitionUUID, final String buildAgentUUID) throws TeamRepositoryException {

        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);

        transactionService.runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                try {
                    ResourceUtil util = new ResourceUtil(oauthInfo);
                    util.deleteResource("team_enterprise_deployment", Deployment.generateSlug(packageDefinitionUUID, deploymentDefinitionUUID, buildAgentUUID));
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        });

    }

    /**
     * Unlike the other methods, this runs outside any transaction. It returns the SELECT result as
     * the string that performSELECTQuery gives.
     */
    public String runQuery(String sparqlQuery) throws TeamRepositoryException {
        final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
        Query query = new Query(oauthInfo);

        try {
            return query.performSELECTQuery(sparqlQuery);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Looks up the namespace and creates it only if the lookup returns null, so repeated saves
     * reuse one namespace. It is called on every save before createResource.
     */
    private Resource createDeploymentNamespace(ResourceUtil util) throws Exception {
        Resource namespace = util.getNamespace("team_enterprise_deployment");

        if (namespace == null) {
            namespace = util.createNamespace("team_enterprise_deployment");
        }

        return namespace;
    }

}
