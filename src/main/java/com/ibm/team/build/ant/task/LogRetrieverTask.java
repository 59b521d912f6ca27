package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ant.AbstractContentRetrieverTask;

/**
 * Ant task for retrieving log files from an {@link IBuildResult}. This task
 * provides the ability to selectively download content from build log content
 * which can be contributed during a build run.
 *
 */
public class LogRetrieverTask extends AbstractContentRetrieverTask {

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ant.AbstractContentRetrieverTask#getContributionId()
	 */
	public String getContributionId() {
		// Selects the log contributions. Downloading them is left to the superclass.
		return IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID;
	}
}
