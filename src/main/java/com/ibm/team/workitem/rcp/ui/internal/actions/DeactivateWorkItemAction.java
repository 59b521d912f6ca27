/*
 * Stops work on the currently active work item. selectionChanged keeps a handle only when exactly
 * one work item handle is selected, and enables the action only if that item has the same id as
 * the activation manager's active item. run then deactivates it in a FoundationJob, off the UI
 * thread.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action for deactivating the active work item
 */
public final class DeactivateWorkItemAction implements IObjectActionDelegate {

    private IWorkItemHandle fHandle = null;

    public void run(IAction action) {
        if (fHandle != null) {
            Job job = new FoundationJob(Messages.DeactivateWorkItemAction_STOP_WORKING) {
                protected IStatus runProtected(IProgressMonitor monitor) {
                    // The activation manager's status becomes the job's result.
                    return ClientModel.getWorkItemActivationManager().deactivateWorkItem(fHandle, monitor);
                }
            };
            job.schedule();
        }
        
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Reset first, so any other kind of selection leaves the handle null and the action
        // disabled.
        fHandle = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection extended = (IStructuredSelection) selection;
            if (extended.size() == 1) {
                Object element = extended.getFirstElement();
                if (element instanceof IWorkItemHandle) {
                    fHandle = (IWorkItemHandle) element;
                }
            }
        }
        action.setEnabled(fHandle != null && fHandle.sameItemId(ClientModel.getWorkItemActivationManager().getActiveWorkItem()));
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
