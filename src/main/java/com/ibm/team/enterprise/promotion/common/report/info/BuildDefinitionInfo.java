/*
 * Holds one build definition for the report inputs; InputsInfo stores it through
 * setBuildDefinitionInfo.
 */
package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.build.common.model.IBuildDefinition;

public class BuildDefinitionInfo {
	// The build definition
	private IBuildDefinition buildDefinition;
	
	/**
	 * Constructor
	 */
	public BuildDefinitionInfo(IBuildDefinition buildDefinition) {
		// Stored as given, with no null check.
		this.buildDefinition = buildDefinition;
	}

	/**
	 * Return the buildDefinition
	 */
	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}
}
