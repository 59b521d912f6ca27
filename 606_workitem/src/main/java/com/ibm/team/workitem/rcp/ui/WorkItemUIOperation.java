package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A work item operation that, on commit, opens the resulting work items in editors in the UI thread.
 */
public class WorkItemUIOperation extends WorkItemOperation {

    /**
     * Constructs an operation for the operation with no attributes of interest.
     * 
     * @param label
     *              The label for this operation.
     *
     */
    public WorkItemUIOperation(String label) {
        super(label);
    }

    /**
     * Constructs an operation
     * 
     * @param label
     *              The label of this operation
     * @param attributeOfInterest
     *              The attributes of this operation.
     */
    public WorkItemUIOperation(String label, ItemProfile attributeOfInterest) {
        super(label, attributeOfInterest);
    }
    
    /**
     * Keeps the working copies connected locally and opens them in a UI job.
     */
    @Override
	protected void commit(final WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
    	final IWorkItemWorkingCopyManager workingCopyManager;
    	// The manager comes from the first copy's repository and is then used for every copy. It
    	// stays null only for an empty array, in which case neither loop uses it.
    	if (workingCopies.length != 0) {
    		ITeamRepository teamRepository = workingCopies[0].getTeamRepository();
			IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
			workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
		} else {
			workingCopyManager = null;
		}
        // An empty profile keeps each work item connected without requesting any extra attributes.
        ItemProfile profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.EMPTY_LIST);
    	for (int i = 0; i < workingCopies.length; i++) {
    		WorkItemWorkingCopy workingCopy = workingCopies[i];
    		IWorkItemHandle workItemHandle = (IWorkItemHandle)workingCopy.getWorkItem().getItemHandle();
    		// Each copy is connected locally so it stays available until the UI job opens it. The
    		// assertion throws if a connection is refused.
    		Assert.isTrue(workingCopyManager.connectLocal(workItemHandle, profile));
		}
		// commit returns once this job is scheduled; the editors open later on the UI thread.
		Job job = new FoundationUIJob(getName()) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
		    	try {
		    		commitInUI(workingCopies, monitor);
				} finally {
					// Every connection made above is released here, even if commitInUI throws or
					// cancels.
					for (int i = 0; i < workingCopies.length; i++) {
						workingCopyManager.disconnect((IWorkItemHandle) workingCopies[i].getWorkItem().getItemHandle());
					}
				}
				// The monitor is cancelled by commitInUI when no workbench page is available.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				} else {
					return Status.OK_STATUS;
				}
			}
		};
		job.schedule();
    }
    
    
    /**
     * Opens the work items of the working copies in editors. Executed in the UI thread.
     * Cancels the monitor if no workbench page is available.
     *  
     * @param workingCopies
     * @param monitor
     */
    protected void commitInUI(final WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) {
        // Open the work items in the editor in the UI thread
        IWorkbenchPage page = getWorkbenchPage();
        if (page == null) {
            // With no monitor to mark, cancellation is signalled by throwing instead.
            if (monitor == null) {
                throw new OperationCanceledException();
            }
            monitor.setCanceled(true);
            return;
        }
		for (int i = 0; i < workingCopies.length; i++) {
			// The result is ignored; failures are logged inside openEditor.
			WorkItemUI.openEditor(page, workingCopies[i].getWorkItem());
		}
    }
    
    // Active page of the active window, or of the first window if none is active
    private IWorkbenchPage getWorkbenchPage() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // Falls back to the first window when none is active, for example when focus is outside
        // the workbench.
        if (window == null) {
        	if (workbench.getWorkbenchWindowCount() > 0) {
        		window = workbench.getWorkbenchWindows()[0];
        	}
        }
        if (window == null) {
            return null;
        }
        // This may still be null if the window has no active page.
        return window.getActivePage();
    }
}
