/*
 * Grows the repository's work items. With PARM_WORKITEM_SUPPRESS_EVENTS set on the user, it runs
 * WorkItemSetup and sets the rate from SEQ_RATE_CONTRIBUTOR. It then creates and modifies one work
 * item per pass until the run ends, and shuts down.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemAddAttachment;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemModify;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

public class RepoBuildupWorkItemsSequence extends RTCSequence {

	@Override
	public void runSequence() throws Exception {
		
		user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);
		
		task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"),
				dataPool.get("UserName"), dataPool.get("Pwd"),
				dataPool.get("StreamId") });

		taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1);
		
		int counter = 0;

		while (!runLength.loopCompleted()) {
			task(WorkItemCreateWorkItem.class);
			task(WorkItemModify.class);
			// The counter cycles through 0 to 99, so an attachment is added on passes 1, 101, 201
			// and so on.
			if (counter == 0) {
				task(WorkItemAddAttachment.class);
			}
			counter++;
			if (counter >= 100)
				counter = 0;
		}

		task(Shutdown.class);
	}
	
	public static void main(String[] args) {
		driver(RepoBuildupWorkItemsSequence.class,args);
	}
}
