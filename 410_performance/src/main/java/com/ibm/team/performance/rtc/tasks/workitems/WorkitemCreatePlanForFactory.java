/*
 * Creates a team release backlog plan for the release prepared by the inherited setup, running
 * through runSuppressEvents.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory;

// This task creates a team release backlog plan for the release

public class WorkitemCreatePlanForFactory extends WorkitemCreateFromFactory {
	
	/**
	 * Left empty, so this task reads no arguments.
	 */
	@Override
	protected void recognizeArgs(String[] args) throws Exception {				
	}
	
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}

	@Override
	protected String doOperation(String[] args) throws Exception {
		// setup runs before the inherited release field is passed to createPlan.
		super.setup(args);
		createPlan(release, WorkItemUtils.PlanTypeString.RELEASE_BACKLOG_TEAM);
		return null;
	}	
}
