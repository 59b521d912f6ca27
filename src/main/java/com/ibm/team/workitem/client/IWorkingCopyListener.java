package com.ibm.team.workitem.client;

/**
 * Hears of the events of work item working copies (the event's type names what happened, such as
 * "saved", "dirtyState", "reverted", "workflowAction" or "aboutToBeDisposed").
 */
public interface IWorkingCopyListener {

	/**
	 * @param event the working copy and what happened to it
	 */
	void workingCopyEvent(WorkingCopyEvent event);
}
