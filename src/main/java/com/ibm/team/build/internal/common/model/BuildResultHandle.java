package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a build result.
 */
public interface BuildResultHandle extends AuditableHandle, IBuildResultHandle {
}
