/*
 * Runs RepositoryReport at a fixed interval. The PARM_REPOREPORT_RATE_MINS minutes are converted
 * to seconds, and runLength turns them into a loop time. Each pass waits in TimeRateDelay under
 * RepoReportLoop before running the report, until the run length ends.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.TimeRateDelay;
import com.ibm.team.performance.rtc.tasks.scm.RepositoryReport;
import com.ibm.team.performance.rtc.tasks.scm.ServerSetup;

public class RepositoryReportSequence extends RTCSequence {
	
	@Override
	public void runSequence() throws Exception {
		
		// For example, 5 minutes gives 300 seconds. The long result of recommendLoopTime is cast
		// to int and passed to TimeRateDelay as a string.
		Integer seconds = 60 * Configuration.getInteger("PARM_REPOREPORT_RATE_MINS");
		Integer rateDelaySecs = (int) runLength.recommendLoopTime(seconds);
		
		task(ServerSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
		
		// Run only once
		user.taskLoop("start", 1);
		
		while (!runLength.loopCompleted()) {
		      task(TimeRateDelay.class, new String[] { "RepoReportLoop", rateDelaySecs.toString() });
		      task(RepositoryReport.class);
		}
		
        task(Shutdown.class);
	}


	public static void main(String[] args) {
		driver(RepositoryReportSequence.class,args);
	}
	
	
	
}
