/*
 * Simulates the compile phase of a build on userState.buildResult. It opens a "Compiling" build
 * activity, waits the configured number of seconds, and publishes two compile log files from
 * buildDataDir. It then completes the activity with the handle that start returned. buildClient,
 * buildResult, buildDataDir and teamRepository must already be set in userState.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.internal.publishing.JdtCompileLogPublisher;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;

import java.io.File;

// 
// simulate the compile phase of a build
//

public class BuildActivityCompile extends RTCBaseTask {

	protected String run(String[] args) throws Exception {
		String activity = "Compiling";
		LogLevel localLog = LogLevel.FINER;
		
		infoLog(localLog, "BuildActivityCompile.StartBuildActivity");
		String buildActivityHandle = userState.buildClient.startBuildActivity(userState.buildResult,
			activity,
			null,
			false,
			m_monitor);
		//
		// pause
		//
		sleepSeconds(RTCConfiguration.getInteger("PARM_BUILD_COMPILE_TIME"));

		//
		// write out some logs
		//
		JdtCompileLogPublisher jcp = new JdtCompileLogPublisher();
		// For example, a buildDataDir of /data/build gives /data/build/compile.logs.xml.
		String logFileName = userState.buildDataDir + File.separator + "compile.logs.xml";
		infoLog(localLog, "BuildActivityCompile.Publish: " + logFileName);
		jcp.publish(userState.buildResult, logFileName, userState.teamRepository, m_monitor);

		// Each log file gets a fresh publisher instance.
		jcp = new JdtCompileLogPublisher();
		logFileName = userState.buildDataDir + File.separator + "compile.logs";
		infoLog(localLog, "BuildActivityCompile.Publish: " + logFileName);
		jcp.publish(userState.buildResult, logFileName, userState.teamRepository, m_monitor);
		
		infoLog(localLog, "BuildActivityCompile.completeBuildActvity");
		// Closes the activity that was opened above. It needs the handle from startBuildActivity.
		userState.buildClient.completeBuildActivity(userState.buildResult, buildActivityHandle, m_monitor);

		infoLog(localLog, "BuildActivityCompile.done");
		return null;
	}

}
