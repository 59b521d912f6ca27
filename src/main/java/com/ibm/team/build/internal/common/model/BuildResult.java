package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.repository.common.model.Auditable;

/**
 * A build result as stored.
 */
public interface BuildResult extends Auditable, BuildResultHandle, IBuildResult {
	void unsetLabel();

	boolean isSetLabel();

	void unsetBuildDefinition();

	boolean isSetBuildDefinition();

	void unsetBuildState();

	boolean isSetBuildState();

	void unsetBuildStatus();

	boolean isSetBuildStatus();

	void unsetBuildStartTime();

	boolean isSetBuildStartTime();

	void unsetBuildTimeTaken();

	boolean isSetBuildTimeTaken();

	void unsetBuildRequests();

	boolean isSetBuildRequests();

	void unsetPersonalBuild();

	boolean isSetPersonalBuild();

	void unsetTags();

	boolean isSetTags();

	void unsetDeleteAllowed();

	boolean isSetDeleteAllowed();

	void unsetIgnoreWarnings();

	boolean isSetIgnoreWarnings();

	/**
	 * @return the item holding the activities of this build, or null before the build has any
	 */
	IBuildActivitiesHandle getBuildActivities();

	void setBuildActivities(IBuildActivitiesHandle value);

	void unsetBuildActivities();

	boolean isSetBuildActivities();

	/**
	 * @return the item holding the contributions of this build, or null before the build has any
	 */
	IBuildResultContributionsHandle getBuildResultContributions();

	void setBuildResultContributions(IBuildResultContributionsHandle value);

	void unsetBuildResultContributions();

	boolean isSetBuildResultContributions();
}
