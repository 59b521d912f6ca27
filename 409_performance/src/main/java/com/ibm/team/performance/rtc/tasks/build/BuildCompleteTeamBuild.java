/*
 * Marks the build result that the start task stored in userState as complete through the build
 * request client, then records BuildCompleted as true and returns null.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public class BuildCompleteTeamBuild extends RTCBaseTask {

	@Override
	protected String run(String[] args) throws Exception {
		// Use BuildRequestClient to set build as completed
	    userState.buildRequestClient.makeBuildComplete(userState.buildResult, false, IBuildResult.PROPERTIES_COMPLETE, m_monitor);
		
		storeRunResult("BuildCompleted", true);
		
		return null;
	}


}
