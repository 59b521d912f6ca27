package com.ibm.team.enterprise.deployment.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;

import java.util.List;

/**
 * Parameters for a request deploy build request
 */
public interface IDeployRequestParams {

    /**
     * Get the build definition to run
     * 
     * @return build definition
     */
    public IBuildDefinitionHandle getBuildDefinition();

    /**
     * Get the new or modified build properties from the build request
     * 
     * @return new or modified build properties
     */
    public List<IBuildProperty> getNewOrModifiedBuildProperties();

    /**
     * Does the request want preconditions to run?
     * 
     * @return true if it's requested
     */
    public boolean canRunPreconditions();

    /**
     * Does the request want follow-ups to run?
     * 
     * @return true if it's requested
     */
    public boolean canRunFollowUps();

}
