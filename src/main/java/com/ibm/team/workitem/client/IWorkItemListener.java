package com.ibm.team.workitem.client;

/**
 * Hears of changes to the attributes of work items.
 */
public interface IWorkItemListener {

	/**
	 * Attributes of a work item have changed.
	 * 
	 * @param event which work item and which attributes changed
	 */
	void workItemAttributeChanged(WorkItemChangeEvent event);

	/**
	 * Attributes that other attributes depend on have changed; the event names the dependents.
	 * 
	 * @param event which work item and which attributes changed
	 */
	void workItemAttributeDependencyChanged(WorkItemChangeEvent event);
}
