package com.ibm.team.workitem.rcp.core.activation;

import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.activation.WorkItemActivationManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Participant base class for activation and deactivation of work items through the
 * {@link IWorkItemActivationManager}.
 */
public abstract class WorkItemActivationParticipant {

	/**
	 * Requests the activation of a work item on behalf of this participant.
	 * 
	 * @param workItem
	 *            The work item to activate
	 * @param monitor
	 *            The progress monitor
	 * @return the status of the activation
	 */
	public final IStatus activateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
		// A null work item fails here, before the singleton manager is reached; the manager is
		// told which participant made the request.
		Assert.isNotNull(workItem);
		return WorkItemActivationManager.getInstance().activateWorkItem(this, workItem, true, monitor);
	}

	/**
	 * Requests the deactivation of a work item on behalf of this participant.
	 * 
	 * @param workItem
	 *            The work item to deactivate
	 * @param monitor
	 *            The progress monitor
	 * @return the status of the deactivation
	 */
	public final IStatus deactivateWorkItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
		// Same precondition and routing as activation.
		Assert.isNotNull(workItem);
		return WorkItemActivationManager.getInstance().deactivateWorkItem(this, workItem, true, monitor);
	}

	/**
	 * Handles an activation or deactivation event. Implementers can decide whether to act upon
	 * the event or not.
	 * 
	 * @param event
	 *            the activation event
	 * @param monitor
	 *            the progress monitor
	 * @return the status of the event handling; <code>IStatus.OK</code> by default
	 */
	public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
		// The default does nothing with the event but still rejects a null one, so overriders that
		// call super keep that check.
		Assert.isNotNull(event);
		return Status.OK_STATUS;
	}

	/**
	 * Informs this participant about the current active work item.
	 * 
	 * @param activeWorkitem
	 *            the current active work item
	 * @param monitor the progress monitor
	 */
	public void notifyOfCurrentItem(IWorkItemHandle activeWorkitem, IProgressMonitor monitor) {
        // subclasses may override
    }

}
