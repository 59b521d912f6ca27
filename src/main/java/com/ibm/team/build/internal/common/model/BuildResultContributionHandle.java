package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildResultContributionHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a build result contribution.
 */
public interface BuildResultContributionHandle extends AuditableHandle, IBuildResultContributionHandle {
}
