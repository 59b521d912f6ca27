package com.ibm.team.build.common;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestParams;

/**
 * The parameters of a build request, as {@link BuildItemFactory#createBuildRequestParams()} makes
 * them: no definition, no engines and no property changes, and neither personal, duplicate
 * allowing nor started at once until set.
 */
final class BuildRequestParams implements IBuildRequestParams {

	private IBuildDefinitionHandle buildDefinition;

	private final List<IBuildEngineHandle> potentialHandlers = new ArrayList<IBuildEngineHandle>();

	private final List<IBuildProperty> newOrModifiedBuildProperties = new ArrayList<IBuildProperty>();

	private final List<IBuildProperty> deletedBuildProperties = new ArrayList<IBuildProperty>();

	private boolean allowDuplicateRequests;

	private boolean personalBuild;

	private boolean startBuild;

	public IBuildDefinitionHandle getBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinitionHandle buildDefinition) {
		this.buildDefinition = buildDefinition;
	}

	public List<IBuildEngineHandle> getPotentialHandlers() {
		return potentialHandlers;
	}

	public List<IBuildProperty> getNewOrModifiedBuildProperties() {
		return newOrModifiedBuildProperties;
	}

	public List<IBuildProperty> getDeletedBuildProperties() {
		return deletedBuildProperties;
	}

	public boolean isAllowDuplicateRequests() {
		return allowDuplicateRequests;
	}

	public void setAllowDuplicateRequests(boolean allowDuplicateRequests) {
		this.allowDuplicateRequests = allowDuplicateRequests;
	}

	public boolean isPersonalBuild() {
		return personalBuild;
	}

	public void setPersonalBuild(boolean personalBuild) {
		this.personalBuild = personalBuild;
	}

	public boolean isStartBuild() {
		return startBuild;
	}

	public void setStartBuild(boolean startBuild) {
		this.startBuild = startBuild;
	}
}
