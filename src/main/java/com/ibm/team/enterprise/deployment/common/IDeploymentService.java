package com.ibm.team.enterprise.deployment.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Deployment service which can be used to deploy a build for a DeployDefinition
 * and its dependent DeployDefinitions.
 */
public interface IDeploymentService {

    /**
     * Calls a deployment. A summary work item will be generated for the deployment and it is put in
     * the resultant output build properties. It also runs dependent DeployDefinitions declared in the
     * root deployment build definition. <br>The advice point
     * DeploymentModificationAdvisor is queried before the actual load packaging
     * and any modification is applied on the incoming properties
     * 
     * @param deploymentDefinition deployment definition
     * @param buildProperties input properties
     * @return output properties and messages created by the deployment
     * @throws TeamRepositoryException
     */
    public IObjectsResponse deploy(IBuildDefinitionHandle deploymentDefinition, IBuildProperty[] buildProperties) throws TeamRepositoryException;

    /**
     * Calls a deployment. A summary work item will be generated for the deployment and it is put in
     * the resultant output build properties. It also runs dependent DeployDefinitions declared in the
     * root deployment build definition. <br>The advice point
     * DeploymentModificationAdvisor is queried before the actual load packaging
     * and any modification is applied on the incoming properties
     * 
     * @param deploymentDefinition deployment definition
     * @param buildProperties input properties (properties which were already defined in the build request)
     * @param newAndModifiedBuildProperties newly added or modified build properties, simply passing the
     *            parameter in the build request. The parameter is useful when AdviceMethod must distinguish
     *            whether the property is modified from the build engine (properties defined in a build engine
     *            file) in the build request. All build properties are available as parameters, if
     *            {@code com.ibm.team.enterprise.automation.common.IAdvisableBuildService2} is used
     *
     * @return output properties and messages created by the deployment
     * @throws TeamRepositoryException
     */
    public IObjectsResponse deploy2(IBuildDefinitionHandle deploymentDefinition, IBuildProperty[] buildProperties, IBuildProperty[] newAndModifiedBuildProperties)
            throws TeamRepositoryException;

    /**
     * Calls follow-ups for a deployment. It runs dependent DeployDefinitions declared in the
     * root deployment build definition.
     * 
     * @param deploymentDefinition deployment definition
     * @param buildProperties input properties
     * @throws TeamRepositoryException
     */
    public void runDeploymentFollowUps(IBuildDefinitionHandle deploymentDefinition, IBuildProperty[] buildProperties) throws TeamRepositoryException;

}
