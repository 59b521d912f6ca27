package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultHandle;

/**
 * The state and status of one build result, as a status trend lists them.
 */
public interface IBuildResultStatusRecord {

	IBuildResultHandle getBuildResult();

	BuildState getState();

	BuildStatus getStatus();

	boolean isPersonalBuild();
}
