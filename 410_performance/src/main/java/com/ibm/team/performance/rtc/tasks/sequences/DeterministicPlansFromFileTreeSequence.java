/*
 * Sets up a work item session and lets only the first instance in the JVM create categories and a
 * development line. It then builds Task trees from a file tree until the run length is reached,
 * creates a plan and shuts down.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateCategories;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateDevelopmentLine;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;
import com.ibm.team.performance.rtc.tasks.workitems.WorkitemCreatePlanForFactory;
import com.ibm.team.performance.rtc.tasks.workitems.WorkitemCreateTreeFromFileTree;

/**
 * This Sequence feeds off of a local directory structure to create the nodes of a tree
 *
 */
public class DeterministicPlansFromFileTreeSequence extends RTCSequence {

	/**
	 * Every instance of this class shares this monitor and the counter below.
	 */
	static Integer initLock = 0;
	static int count = 0;
	@Override
	public void runSequence() throws Exception {
		user.setBoolean("PARM_WORKITEM_SUPPRESS_EVENTS", true);

		// common initialization for each sequence
			task(WorkItemSetup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

			// Create categories, should only run once

		synchronized (initLock) {
			// Because count is static, once one instance increments it, later instances skip
			// category and development line creation. Checking and incrementing under the lock
			// stops two concurrent instances from both seeing zero.
			if (count == 0) {
				task(WorkItemCreateCategories.class);
				task(WorkItemCreateDevelopmentLine.class);
				count++;
			}
		}

		while (!runLength.loopCompleted()) {
			task(WorkitemCreateTreeFromFileTree.class, new String[] {"Task"});
		}

		task(WorkitemCreatePlanForFactory.class);

		task(Shutdown.class);
	}

	public static void main(String[] args)
	{
		driver(DeterministicPlansFromFileTreeSequence.class, args);
	}
}
