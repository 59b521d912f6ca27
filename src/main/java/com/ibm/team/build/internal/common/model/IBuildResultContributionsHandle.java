package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildItemHandle;

/**
 * A handle to the contributions of a build result.
 */
public interface IBuildResultContributionsHandle extends IBuildItemHandle {
}
