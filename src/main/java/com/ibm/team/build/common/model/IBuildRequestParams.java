package com.ibm.team.build.common.model;

import java.util.List;

/**
 * What a build request asks for: the definition to build, the engines that may handle it, the build
 * properties it adds, changes or deletes, and whether it is a personal build, may duplicate a pending request
 * or is started at once.
 */
public interface IBuildRequestParams {

	IBuildDefinitionHandle getBuildDefinition();

	void setBuildDefinition(IBuildDefinitionHandle buildDefinition);

	/**
	 * The engines that may handle the request; callers add to this list.
	 */
	List<IBuildEngineHandle> getPotentialHandlers();

	/**
	 * The build properties that the request adds or changes; callers add to this list.
	 */
	List<IBuildProperty> getNewOrModifiedBuildProperties();

	/**
	 * The build properties that the request deletes; callers add to this list.
	 */
	List<IBuildProperty> getDeletedBuildProperties();

	boolean isAllowDuplicateRequests();

	void setAllowDuplicateRequests(boolean allowDuplicateRequests);

	boolean isPersonalBuild();

	void setPersonalBuild(boolean personalBuild);

	boolean isStartBuild();

	void setStartBuild(boolean startBuild);
}
