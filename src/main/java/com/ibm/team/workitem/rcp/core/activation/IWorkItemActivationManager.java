package com.ibm.team.workitem.rcp.core.activation;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The workbench interface for activation and deactivation of items. Use of the service is done by
 * {@link WorkItemActivationParticipant}.
 */
public interface IWorkItemActivationManager {

	/**
	 * Add an activation participant
	 * 
	 * @param participant
	 *            The participant to add
	 */
	public void addActivationParticipant(WorkItemActivationParticipant participant);

	/**
	 * Remove an activation participant
	 * 
	 * @param participant
	 *            The participant to remove
	 */
	public void removeActivationParticipant(WorkItemActivationParticipant participant);

	/**
	 * Checks if the given workItem is the active item or not.
	 * 
	 * @param workItem
	 *            The workItem to check
	 * @return true if the given item is the active item
	 */
	public boolean isActiveItem(IWorkItemHandle workItem);

	/**
	 * Returns the current active work item.
	 * 
	 * @return The active work item or <code>null</code> if there is no active item
	 */
	public IWorkItemHandle getActiveWorkItem();

	/**
	 * Returns the current activation event, or <code>null</code> if none.
	 * 
	 * @return the current activation event, or <code>null</code> if none.
	 */
	public WorkItemActivationEvent getCurrentEvent();

	/**
	 * Activate a work item.
	 * 
	 * @param workItem
	 *            The work item to activate
	 * @param monitor
	 *            The progress monitor
	 */
	public IStatus activateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor);

	/**
	 * Deactivate a work item.
	 * 
	 * @param workItem
	 *            The work item to deactivate
	 * @param monitor
	 *            The progress monitor
	 */
	public IStatus deactivateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor);

	/**
	 * Resets the history of visited work items.
	 */
	public void resetActivationHistory();

	/**
	 * Returns the history of visited work items in the recent activity order.
	 * 
	 * @return the history array
	 */
	public IWorkItemHandle[] getActivationHistory();

}
