package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanLg_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanLg_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanMed_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanMed_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanSmall_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanSmall_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

/*
 * This sequence will create specific # of plan items for scalability testing
 * the 3 items required are small, medium, large and we also need the small medium and large across 2 groups for releases and sprints.
 * 
 */
public class DeterministicPlansSequence extends RTCSequence  {

	/**
	 * Static, so all instances of this sequence in the JVM lock on the same object. Plan creation
	 * runs one user at a time.
	 */
	static Integer initLock = 0;
	
	@Override
	public void runSequence() throws Exception {

		// Work item events are suppressed while plans are created.
		user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);

		// setup the WorkItem partition for creating work items
		task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

			// plan management
			synchronized (initLock) {
			// one thread at a time

			task(WorkItemPlanSmall_Release.class);
			// Each size is created for a release and then for a sprint: small, medium, then large.
			task(WorkItemPlanSmall_Sprint.class);
			 
			task(WorkItemPlanMed_Release.class);
			task(WorkItemPlanMed_Sprint.class);
			 
			task(WorkItemPlanLg_Release.class);
			task(WorkItemPlanLg_Sprint.class);

			}
			
			// wait until the run length is reached
			while (!runLength.loopCompleted()) {
			
			}
			// Reached only when runLength completes. The empty loop above holds the user without
			// issuing further tasks.
			task(Shutdown.class);
		}
		public static void main(String[] args) {
			driver(DeterministicPlansSequence.class, args);
		}
}
