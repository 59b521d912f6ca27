package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * Acts like a polling engine: 10 rounds, each fetching the definition and asking 3 times for a
 * request, for 30 getNextRequest calls in all. Returned requests are discarded.
 */
public class BuildEngineCheckRequests extends RTCBaseTask {

	@Override
	protected String run(String[] args) throws Exception {
		// Use the Build client to touch the build engine's contact time	
	    // Get the engine
	    IBuildEngineHandle buildEngine = userState.buildClient.getBuildEngine(userState.BuildEngineID, null);
	    // touch the build engine at this time 
	    userState.buildClient.setLastContactTime(buildEngine, null, null);
	    
	    // Poll the engine for build requests several times.
	    for (int i = 0; i < 10; i++) {
	    	userState.buildClient.getBuildDefinition(userState.BuildDefinitionID, null);
	    	for (int j = 0; j < 3; j++) {
	    		buildEngine = userState.buildClient.getBuildEngine(userState.BuildEngineID, null);
	    		userState.buildRequestClient.getNextRequest(buildEngine, new String[] { IBuildRequest.PROPERTY_BUILD_ACTION }, null);
	    	}
	    	// Refresh the engine's contact time during the polling.
	    	if (i == 3 || i == 6) {
	    	    userState.buildClient.setLastContactTime(buildEngine, null, null);
	    	} 
	    }
	    userState.buildClient.setLastContactTime(buildEngine, null, null);
	
	return null;
	}

}
