package com.ibm.team.build.internal.common.model;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of the contributions of a build result.
 */
public interface BuildResultContributionsHandle extends AuditableHandle, IBuildResultContributionsHandle {
}
