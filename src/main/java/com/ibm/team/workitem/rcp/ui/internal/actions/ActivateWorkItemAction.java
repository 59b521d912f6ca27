/*
 * Makes the selected work item the active one, the item the user is working on. selectionChanged
 * keeps a handle only for a selection of exactly one work item handle. It enables the action when
 * that item is neither new nor already active. run schedules a FoundationJob that asks the
 * activation manager to activate the stored handle. The active part is ignored.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A final class providing an implementation for work item 'activation.' When run with a selection of a single work
 * item, this work item becomes the active work item.
 */
public final class ActivateWorkItemAction implements IObjectActionDelegate {
  /**
   * Only a full IWorkItem can report that it is new; a bare handle counts as not new.
   */
  private static boolean isNewItem(IWorkItemHandle handle) {
    Assert.isNotNull(handle);
    if(handle instanceof IWorkItem)
      return ((IWorkItem)handle).isNewItem();
    return false;
  }

  /**
   * The work item to activate, or null when the current selection is not a single work item
   * handle.
   */
  private IWorkItemHandle fHandle = null;

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    if (fHandle != null) {
      Job job = new FoundationJob(Messages.ActivateWorkItemAction_START_WORKING) {
        protected IStatus runProtected(IProgressMonitor monitor) {
          // Reads fHandle when the job runs, so it sees the handle stored at that moment, not
          // necessarily the one at scheduling.
          return ClientModel.getWorkItemActivationManager().activateWorkItem(fHandle, monitor);
        }
      };
      job.schedule();
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    Assert.isNotNull(action);
    Assert.isNotNull(selection);

    action.setText(Messages.ActivateWorkItemAction_START_WORKING);

    // Cleared first so that a handle from an earlier selection is never kept.
    fHandle = null;

    if(selection instanceof IStructuredSelection) {
      IStructuredSelection extended = (IStructuredSelection)selection;

      if(extended.size() == 1) {
        Object element = extended.getFirstElement();

        if(element instanceof IWorkItemHandle)
          fHandle = (IWorkItemHandle)element;
      }
    }

    // The handle is checked for null first, because isNewItem asserts a non-null handle.
    action.setEnabled((fHandle != null) && !isNewItem(fHandle) && !ClientModel.getWorkItemActivationManager().isActiveItem(fHandle));
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
  }
}
