/*
 * Looks up the build definition and engine by the IDs held in the user state, asks the build
 * request client to request and start a build on them, then fetches the full build result item
 * into the shared user state. The build clients and team repository must already be set in the
 * user state.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * Build task which requests and starts a team build and fetches its result
 *
 */
public class BuildStartTeamBuild extends RTCBaseTask {	

	@Override
	protected String run(String[] args) throws Exception {
		IBuildDefinitionHandle buildHandle = userState.buildClient.getBuildDefinition(userState.BuildDefinitionID, m_monitor);
		IBuildEngineHandle buildEngine = userState.buildClient.getBuildEngine(userState.BuildEngineID, m_monitor);
		
		IBuildRequest buildRequest = userState.buildRequestClient.requestAndStartBuild(buildHandle, buildEngine, m_monitor);
	    IBuildResultHandle resultHandle = buildRequest.getBuildResult();
	    // The fetched result replaces any earlier build result held in the user state.
	    userState.buildResult = (IBuildResult)userState.teamRepository.itemManager().fetchCompleteItem(resultHandle, 2, m_monitor);
		
		return null;
	}
}
