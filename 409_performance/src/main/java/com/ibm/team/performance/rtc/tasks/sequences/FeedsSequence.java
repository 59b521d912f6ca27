/*
 * Drives a feeds workload for one simulated user. It sets the task rate from SEQ_RATE_FEED, then
 * runs FeedsSetup with the data-pool repository URL, user, password and stream. It repeats
 * RefreshFeeds until the run length ends, then shuts down.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.feeds.FeedsSetup;
import com.ibm.team.performance.rtc.tasks.feeds.RefreshFeeds;

public class FeedsSequence extends RTCSequence {

	@Override
	public void runSequence() throws Exception {
		
		taskRate(RTCConfiguration.getInteger("SEQ_RATE_FEED"),60,2);
		
		task(FeedsSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});

		while (!runLength.loopCompleted()) {			
			task(RefreshFeeds.class); 
		}
		
		task(Shutdown.class);
	}
	
	public static void main(String[] args) {
		driver(FeedsSequence.class,args);
	}

}
