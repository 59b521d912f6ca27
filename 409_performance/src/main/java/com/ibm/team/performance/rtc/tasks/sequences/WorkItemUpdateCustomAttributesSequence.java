/*
 * Repeatedly updates a custom attribute on work items. After WorkItemSetup and one
 * WorkItemCreateWorkItem, each pass selects a work item and then updates its custom attribute,
 * until the run length ends; Shutdown follows.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSelectWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemUpdateCustomAttribute;

public class WorkItemUpdateCustomAttributesSequence extends RTCSequence {

	@Override
	public void runSequence() throws Exception {
		
		task(WorkItemSetup.class, new String[]{dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId")});
		task(WorkItemCreateWorkItem.class);
		
		while (!runLength.loopCompleted()) {
			// Select and update run as a pair on every pass, always in this order.
			task(WorkItemSelectWorkItem.class);
			task(WorkItemUpdateCustomAttribute.class);
		}

		task(Shutdown.class);
	}
	
	public static void main(String[] args) {
		driver(WorkItemUpdateCustomAttributesSequence.class,args);
	}
}
