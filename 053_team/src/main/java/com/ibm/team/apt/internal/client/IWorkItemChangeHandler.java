package com.ibm.team.apt.internal.client;

import com.ibm.team.workitem.client.WorkItemChangeEvent;

/**
 * Handle a change to a work item.
 */
interface IWorkItemChangeHandler  {


	/**
	 * Returns whether this handler accepts the given work item change event
	 */
	boolean acceptWorkItemChangeEvent(PlanElement element, WorkItemChangeEvent event);
	
	/**
	 * Handle the work item change
	 */
	void handleWorkItemChangeEvent(PlanElement element, PlanDeltaBuilder deltaBuilder, WorkItemChangeEvent event);
}
