/*
 * Holds the inputs of a deploy build request: the build definition, the properties the request
 * adds or changes, and whether preconditions and follow-ups may run. The constructor sets all
 * four, and only getters follow.
 */
package com.ibm.team.enterprise.deployment.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeployRequestParams implements IDeployRequestParams {

    private IBuildDefinitionHandle buildDefinition;

    private List<IBuildProperty> newOrModifiedBuildProperties;

    private boolean canRunPreconditions;

    private boolean canRunFollowUps;

    public DeployRequestParams(IBuildDefinitionHandle buildDefinition, IBuildProperty[] newOrModifiedBuildProperties,
            boolean canRunPreconditions, boolean canRunFollowUps) {
        // Builds a new handle from the item type and item ID with null as the second argument, so
        // the stored handle is not the caller's object; a null buildDefinition throws
        // NullPointerException.
        @SuppressWarnings("unchecked")
        IBuildDefinitionHandle handle = (IBuildDefinitionHandle) buildDefinition.getItemType().createItemHandle(buildDefinition.getItemId(), null);
        this.buildDefinition = handle;
        // Copies the array's elements into a list of its own, so later edits to the array are not
        // seen; a null array throws NullPointerException.
        this.newOrModifiedBuildProperties = new ArrayList<IBuildProperty>();
        this.newOrModifiedBuildProperties.addAll(Arrays.asList(newOrModifiedBuildProperties));
        this.canRunPreconditions = canRunPreconditions;
        this.canRunFollowUps = canRunFollowUps;
    }

    public IBuildDefinitionHandle getBuildDefinition() {
        return buildDefinition;
    }

    public List<IBuildProperty> getNewOrModifiedBuildProperties() {
        return newOrModifiedBuildProperties;
    }

    public boolean canRunPreconditions() {
        return canRunPreconditions;
    }

    public boolean canRunFollowUps() {
        return canRunFollowUps;
    }

}
