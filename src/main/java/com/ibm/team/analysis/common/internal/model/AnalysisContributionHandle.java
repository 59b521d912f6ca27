/*
 * Internal handle type combining the repository AuditableHandle model with the public
 * IAnalysisContributionHandle.
 */
package com.ibm.team.analysis.common.internal.model;

import com.ibm.team.analysis.common.IAnalysisContributionHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface AnalysisContributionHandle extends AuditableHandle, IAnalysisContributionHandle {
}
