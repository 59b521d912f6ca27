/*
 * Simulates the link publishing phase of a build. It opens a "Publishing Links" activity,
 * publishes one fixed link with INFO status to userState.buildResult, and completes the activity.
 * There is no configured pause, unlike the other build activity tasks.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

// 
// simulate the link publishing phase of a build
//

public class BuildActivityPublishLinks extends RTCBaseTask {

	private static final String TEST_URL = "http://www.vendor.example";
	private static final String LABEL	= "Vendor home page";

	protected String run(String[] args) throws Exception {

		String activity = "Publishing Links";
		
		String buildActivityHandle = userState.buildClient.startBuildActivity(userState.buildResult,
				activity,
				null,
				false,
				m_monitor);
		
		LinkPublisher publisher = new LinkPublisher(TEST_URL, LABEL);
		publisher.publish(userState.buildResult, BuildStatus.INFO, userState.teamRepository);

		// Needs the handle returned by startBuildActivity above.
		userState.buildClient.completeBuildActivity(userState.buildResult, buildActivityHandle, m_monitor);
		return null;
	}
	
}
