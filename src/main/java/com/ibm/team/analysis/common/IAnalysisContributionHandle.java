package com.ibm.team.analysis.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle to an {@link IAnalysisContribution} item.
 */
public interface IAnalysisContributionHandle extends IAuditableHandle
{
	/**
	 * Null here, so this constant lists no properties.
	 */
	public static final String[] PROPERTIES_COMPLETE = null;
}
