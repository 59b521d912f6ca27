/*
 * Creates release and sprint plans in three sizes, plus categories and a development line once per
 * JVM. It then fills the repository with epics, binary and vertical work item trees, and single
 * stories and tasks until the run length is reached. The plan tasks sit inside the shared static
 * lock, so concurrent instances run them one at a time. The count check limits category creation
 * to the first instance.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateCategories;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateDevelopmentLine;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateEpic;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanLg_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanLg_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanMed_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanMed_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanSmall_Release;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemPlanSmall_Sprint;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkitemCreateSingleFromFactory;
import com.ibm.team.performance.rtc.tasks.workitems.WorkitemCreateTreeBinaryFromFactory;
import com.ibm.team.performance.rtc.tasks.workitems.WorkitemCreateTreeVerticalFromFactory;

/**
 * Creates Plans and Categories; creates a few trees
 *
 */
public class DeterministicPlansSequence extends RTCSequence {

	static Integer initLock = 0;
	static int count = 0;
	@Override
	public void runSequence() throws Exception {
		user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);

		// common initialization for each sequence
			task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

		// Every instance runs the six plan tasks, but only one at a time, because the static
		// initLock is held across all of them. The same lock keeps the zero check and increment on
		// count from interleaving between instances.
		synchronized (initLock) {
			// small, medium and large release and sprint plans
			task(WorkItemPlanSmall_Release.class);
			task(WorkItemPlanSmall_Sprint.class);
			task(WorkItemPlanMed_Release.class);
			task(WorkItemPlanMed_Sprint.class);
			task(WorkItemPlanLg_Release.class);
			task(WorkItemPlanLg_Sprint.class);

			// Create categories, should only run once
			if (count == 0) {
				task(WorkItemCreateCategories.class);
				task(WorkItemCreateDevelopmentLine.class);
				count++;
			}
		}

		// Each pass issues 24 tasks: one epic, one binary Story tree, eight vertical trees (two
		// rounds of Story, Epic, Task and Defect) and fourteen singles (seven rounds of one Story
		// and one Task).
		while (!runLength.loopCompleted()) {

			  task(WorkItemCreateEpic.class);

			  // create binary tree
			  task(WorkitemCreateTreeBinaryFromFactory.class, new String[] {"Story"});

			  for (int s = 0; s < 2; s++)
			  {
				  // create vertical trees
				  task(WorkitemCreateTreeVerticalFromFactory.class, new String[] {"Story"});
				  task(WorkitemCreateTreeVerticalFromFactory.class, new String[] {"Epic"});
				  task(WorkitemCreateTreeVerticalFromFactory.class, new String[] {"Task"});
				  task(WorkitemCreateTreeVerticalFromFactory.class, new String[] {"Defect"});
			  }

			  // create 7 single stories and 7 single tasks
			  for (int s = 0; s < 7; s++)
			  {
				  task(WorkitemCreateSingleFromFactory.class, new String[] {"Story"});
				  task(WorkitemCreateSingleFromFactory.class, new String[] {"Task"});
			  }
		}

		task(Shutdown.class);
	}

	public static void main(String[] args)
	{
		driver(DeterministicPlansSequence.class, args);
	}
}
