/*
 * Wraps the build definition given as report input for the inputs section; with no setter, the
 * value is fixed at construction.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.build.common.model.IBuildDefinition;

/**
 * BuildDefinitionInfo
 *
 *  Holds the build definition input
 */
public class BuildDefinitionInfo {
    private IBuildDefinition buildDefinition;
    
    public BuildDefinitionInfo(IBuildDefinition buildDefinition) {
        this.buildDefinition = buildDefinition;
    }

    public IBuildDefinition getBuildDefinition() {
        return buildDefinition;
    }
}
