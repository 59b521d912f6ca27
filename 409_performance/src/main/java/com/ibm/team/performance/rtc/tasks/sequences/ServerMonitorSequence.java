/*
 * Polls server counters for the length of the run. It sets SERVER_MONITOR_RUN in the
 * configuration, then runs ServerSetup and one ServerInfoRestCall. On each pass it waits under
 * CounterServiceLoop for the interval derived from PARM_COUNTER_RATE_MINS, then calls
 * CounterServiceRestCall, and adds a RepositoryReport when RUN_REPO_REPORTS is set.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.CounterServiceRestCall;
import com.ibm.team.performance.rpp.base.tasks.ServerInfoRestCall;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.TimeRateDelay;
import com.ibm.team.performance.rtc.tasks.scm.RepositoryReport;
import com.ibm.team.performance.rtc.tasks.scm.ServerSetup;

public class ServerMonitorSequence extends RTCSequence {
	
	@Override
	public void runSequence() throws Exception {
		
		Configuration.setBoolean("SERVER_MONITOR_RUN", true);
		
		Integer seconds = 60 * Configuration.getInteger("PARM_COUNTER_RATE_MINS");
		
		Integer rateDelaySecs =  (int) runLength.recommendLoopTime(seconds);			
		
		task(ServerSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
		
		// Run only once
		user.taskLoop("start", 1);
		task(ServerInfoRestCall.class);
		while (!runLength.loopCompleted()) {
            task(TimeRateDelay.class, new String[] { "CounterServiceLoop", rateDelaySecs.toString() });
			task(CounterServiceRestCall.class);
			// The setting is read on every pass rather than once, so each pass follows its current
			// value.
			if (Configuration.getBoolean("RUN_REPO_REPORTS")) {
			  task(RepositoryReport.class);
			}
		}

		task(Shutdown.class);
	}


	public static void main(String[] args) {
		driver(ServerMonitorSequence.class,args);
	}
	
	
	
}
