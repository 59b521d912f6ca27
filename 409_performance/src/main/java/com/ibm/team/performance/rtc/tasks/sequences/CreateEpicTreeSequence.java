/*
 * Runs one simulated user's work item creation. It prepares the work item partition and sets the
 * task pace from configuration. When epics are enabled, the first sequence in the process creates
 * categories and a development line, guarded by a static counter and lock. Each loop pass then
 * creates an epic tree when needed and a leaf task until the run length completes, then shuts
 * down.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateCategories;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateDevelopmentLine;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateEpicLeafTask;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateEpicTreeWhenNeeded;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

/**
 * Sequence to create large Epic tree.
 */
public class CreateEpicTreeSequence extends RTCSequence {

	private static final String INIT_LOCK = new String("initLock");
	private static int count =0;
	
	@Override
	public void runSequence() throws Exception {

		user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);

		// setup the WorkItem partition for creating work items
		task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

		taskRate(RTCConfiguration.getInteger("SEQ_RATE_CONTRIBUTOR"), 60, 1);
		
		Boolean makeEpics = RTCConfiguration.getBoolean("PARM_WORKITEM_EPIC_ENABLE");
		
		
		// initialize things on this first run through
		if (makeEpics && count == 0)
		{
			synchronized( INIT_LOCK )
			{	
				// Rechecked under the lock so threads that passed the outer check while another
				// was initializing skip the setup.
				if (count == 0)
				{
					// create categories and a development line once
					task(WorkItemCreateCategories.class); 
					task(WorkItemCreateDevelopmentLine.class);
					count++;
				}
			}				
		}

		while (!runLength.loopCompleted()) {


		// With epics disabled the loop only waits for the run length to complete.
		if (makeEpics)
		{	
				task(WorkItemCreateEpicTreeWhenNeeded.class);
				task(WorkItemCreateEpicLeafTask.class);
			} 
			 
			
		}
		task(Shutdown.class);
	}

	public static void main(String[] args) {
		driver(CreateEpicTreeSequence.class, args);
	}
}
