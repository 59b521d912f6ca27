package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a compile contribution.
 */
public interface CompileContributionHandle extends AuditableHandle, ICompileContributionHandle {
}
