package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The activities of a build result as stored.
 */
public interface BuildActivities extends Auditable, BuildActivitiesHandle, IBuildActivities {
	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	void unsetActivities();

	boolean isSetActivities();
}
