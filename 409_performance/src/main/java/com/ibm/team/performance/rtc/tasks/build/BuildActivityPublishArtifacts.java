/*
 * Simulates the artifact publishing phase of a build. It opens a "Publish Artifacts" activity,
 * waits the configured number of seconds, and publishes a text file and a zip file from the
 * artifacts folder under buildDataDir. It also publishes one link, then completes the activity. In
 * total it makes three file publish calls and one link publish call against userState.buildResult.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.publishing.ArtifactFilePublisher;
import com.ibm.team.build.internal.publishing.ArtifactLinkPublisher;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;

import java.io.File;

// 
// simulate the artifact publishing phase of a build
//

public class BuildActivityPublishArtifacts extends RTCBaseTask {

	protected String run(String[] args) throws Exception {

		String activity = "Publish Artifacts";

		String buildActivityHandle = userState.buildClient.startBuildActivity(userState.buildResult,
				activity,
				null,
				false,
				m_monitor);
		
		String dataDirName = userState.buildDataDir + File.separator + "artifacts";

		String testFile = dataDirName + File.separator + "test-artifact.txt";
		String zipFileName = dataDirName + File.separator + "smallzipfile.zip";

		String testFileTitle = "Small text file";
		String zipFileTitle = "1mb zip file";

		String link = "https://updates.example/update-site/site.xml";
		String linkLabel = "Secure file";

		// pause
		sleepSeconds(RTCConfiguration.getInteger("PARM_BUILD_PUBLISH_TIME"));

		// publish files (test and zip)
		ArtifactFilePublisher artifactFilePublisher = new ArtifactFilePublisher(testFile, testFileTitle);
		artifactFilePublisher.publish(userState.buildResult, BuildStatus.OK, userState.teamRepository);

		artifactFilePublisher = new ArtifactFilePublisher(zipFileName, zipFileTitle);
		// One publisher instance publishes the same zip file twice, so the build result gets two
		// zip publications.
		for (int loop = 0; loop < 2; loop++) {
			artifactFilePublisher.publish(userState.buildResult, BuildStatus.OK, userState.teamRepository);
		}

		// publish links
		ArtifactLinkPublisher artifactLinkPublisher = new ArtifactLinkPublisher(link, linkLabel);
		// Links are published with INFO status, while the files above use OK.
		artifactLinkPublisher.publish(userState.buildResult, BuildStatus.INFO, userState.teamRepository);

		userState.buildClient.completeBuildActivity(userState.buildResult, buildActivityHandle, m_monitor);
		return null;
	}

}
