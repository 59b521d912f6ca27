/*
 * Requests and starts a team build on the definition and engine whose IDs setup stored in
 * userState. It then fetches the full build result into userState.buildResult, where the complete
 * task later marks it done.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public class BuildStartTeamBuild extends RTCBaseTask {
	

	@Override
	protected String run(String[] args) throws Exception {
		
		
		IBuildDefinitionHandle buildHandle = userState.buildClient.getBuildDefinition(userState.BuildDefinitionID, m_monitor);
		IBuildEngineHandle buildEngine = userState.buildClient.getBuildEngine(userState.BuildEngineID, m_monitor);
		// Use BuildRequestClient to start the build with specified build defintion and build engine.
		IBuildRequest buildRequest = userState.buildRequestClient.requestAndStartBuild(buildHandle, 
	    		buildEngine, m_monitor);
		// The request gives only a handle, so fetchCompleteItem loads the whole item before it can
		// be cast to IBuildResult.
		IBuildResultHandle resultHandle = buildRequest.getBuildResult();
		// get the build result.
		userState.buildResult = (IBuildResult) userState.teamRepository
					.itemManager()
					.fetchCompleteItem(resultHandle,
							2, m_monitor);
		return null;
	}


}
