package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ant.AbstractContentRetrieverTask;

/**
 * Ant task for retrieving artifact files from an {@link IBuildResult}. This 
 * task provides the abillity to selectively download
 * content from acutal built artifact content which can be contributed during a build run.
 * 
 *
 */
public class ArtifactFileRetrieverTask extends AbstractContentRetrieverTask {

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ant.AbstractContentRetrieverTask#getContributionId()
	 */
	public String getContributionId() {
		// Selects the artifact contributions. Downloading them is left to the superclass.
		return IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID;
	}
}
