/*
 * Simulates the testing phase of a build. It opens a "Testing" activity and waits the configured
 * number of seconds. It then publishes five JUnit result files from the junit.logs folder under
 * buildDataDir, and a full build log. Last, it completes the activity. Each publish call goes to
 * userState.buildResult through userState.teamRepository, and a fresh publisher is made for each
 * file.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.publishing.JUnitLogPublisher;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;

import java.io.File;

// 
// simulate the testing phase of a build
//

public class BuildActivityTesting extends RTCBaseTask {

	protected String run(String[] args) throws Exception {
		LogLevel localLog = LogLevel.FINER;
		String activity = "Testing";
		
		infoLog(localLog, "BuildActivityTesting.StartBuildActivity" );
		String buildActivityHandle = userState.buildClient.startBuildActivity(userState.buildResult, activity, null, false, m_monitor);

		//
		// pause
		//
		sleepSeconds(RTCConfiguration.getInteger("PARM_BUILD_TEST_TIME"));

		// For example, a buildDataDir of /data/build gives
		// /data/build/junit.logs/com.ibm.team.build.tests.AllTests.results.xml. The later paths
		// differ only in the file name.
		String logFileName = userState.buildDataDir + File.separator + "junit.logs" + File.separator + "com.ibm.team.build.tests.AllTests.results.xml";

		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		JUnitLogPublisher junitPublisher = new JUnitLogPublisher();
		// The third argument is null for the first four result files.
		junitPublisher.publish(userState.buildResult, logFileName, null, userState.teamRepository, m_monitor);

		logFileName = userState.buildDataDir + File.separator + "junit.logs" + File.separator + "com.ibm.team.foundation.tests.RelEngAutomatedTests.results.xml";
		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		junitPublisher = new JUnitLogPublisher();
		junitPublisher.publish(userState.buildResult, logFileName, null, userState.teamRepository, m_monitor);

		logFileName = userState.buildDataDir + File.separator + "junit.logs" + File.separator + "com.ibm.team.filesystem.tests.RelEngAutomatedTests.results.xml";
		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		junitPublisher = new JUnitLogPublisher();
		junitPublisher.publish(userState.buildResult, logFileName, null, userState.teamRepository, m_monitor);
		
		logFileName = userState.buildDataDir + File.separator + "junit.logs" + File.separator + "com.ibm.team.core.client.tests.AutomatedAllTests.results.xml";
		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		junitPublisher = new JUnitLogPublisher();
		junitPublisher.publish(userState.buildResult, logFileName, null, userState.teamRepository, m_monitor);

		logFileName = userState.buildDataDir + File.separator + "junit.logs" + File.separator + "com.ibm.team.core.client.tests.MayFailClientApiTests.results.xml";
		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		junitPublisher = new JUnitLogPublisher();
		// Unlike the four calls above, this call passes "MayFail" as the third argument.
		junitPublisher.publish(userState.buildResult, logFileName, "MayFail", userState.teamRepository, m_monitor);

		// The build log sits directly in buildDataDir, not under junit.logs.
		logFileName = userState.buildDataDir + File.separator + "buildlog.txt";
		infoLog(localLog, "BuildActivityTesting.Publish: " + logFileName );
		LogPublisher publisher = new LogPublisher(logFileName, "Full build log");
		// Published as a plain log with OK status, not through the JUnit publisher.
		publisher.publish(userState.buildResult, BuildStatus.OK, userState.teamRepository);

		infoLog(localLog, "BuildActivityTesting.completeBuildActvity" );
		// Completes the activity only after all six files are published, using the handle from
		// startBuildActivity.
		userState.buildClient.completeBuildActivity(userState.buildResult, buildActivityHandle, m_monitor);

		infoLog(localLog, "BuildActivityTesting.done" );
		return null;
	}

}
