package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultHandle;

/**
 * A build that an engine is running now: its result, label, current activity and status so far.
 */
public interface IInProgressBuild {

	IBuildResultHandle getBuildResult();

	String getLabel();

	String getCurrentBuildActivityLabel();

	BuildStatus getStatus();
}
