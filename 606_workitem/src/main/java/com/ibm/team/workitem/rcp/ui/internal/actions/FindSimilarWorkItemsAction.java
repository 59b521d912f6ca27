/*
 * Shows work items related to one selected work item in a workbench window. Each selection change
 * records the first element when it is a work item and enables the action only then. Run uses the
 * part's window, or the workbench's active window when there is no part. For a working copy it
 * first tries a local connection to the working copy manager so the search runs on the working
 * copy, and it disconnects afterward.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class FindSimilarWorkItemsAction implements IObjectActionDelegate {

	private IWorkItem fWorkItem;
	private IWorkbenchPart fWorkbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections, and first elements that are not work items, yield null and
		// disable the action.
		fWorkItem= getWorkItemFromSelection(selection);
		if (action != null) {
			action.setEnabled(fWorkItem != null);
		}
	}

	private IWorkItem getWorkItemFromSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object selected= ((IStructuredSelection)selection).getFirstElement();
			if (selected instanceof IWorkItem) {
				return (IWorkItem)selected;
			}
		}
		return null;
	}

	public void run(IAction action) {
		IWorkbenchWindow window;
		if (fWorkbenchPart != null) {
			window= fWorkbenchPart.getSite().getWorkbenchWindow();
		} else {
			window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		// Both a window and a work item are needed; otherwise run does nothing.
		if (window != null && fWorkItem != null) {
			if (fWorkItem.isWorkingCopy()) {
				ITeamRepository repository= (ITeamRepository) fWorkItem.getOrigin();
				IWorkItemClient workItemClient= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
				IWorkItemWorkingCopyManager manager= workItemClient.getWorkItemWorkingCopyManager();
				// When the local connect returns false, the plain work item is used instead of a
				// working copy.
				if (manager.connectLocal(fWorkItem, IWorkItem.FULL_PROFILE)) {
					try {
						WorkItemWorkingCopy copy= manager.getWorkingCopy(fWorkItem);
						QueriesUI.showRelatedWorkItems(window, copy);
					} finally {
						manager.disconnect(fWorkItem);
					}
				} else {
					QueriesUI.showRelatedWorkItems(window, fWorkItem);
				}
			} else {
				QueriesUI.showRelatedWorkItems(window, fWorkItem);
			}
		}
	}

}
