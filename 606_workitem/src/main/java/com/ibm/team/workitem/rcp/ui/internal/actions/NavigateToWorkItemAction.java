/*
 * Workbench window action that opens the work item picker popup. init stores the window, and run
 * builds the dialog from that window's shell and active page, so init must be called before run.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionPopupDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NavigateToWorkItemAction extends Action implements
		IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow fWindow;

	public NavigateToWorkItemAction () {
		setText(Messages.NavigateToWorkItemAction_OPEN_WORKITEM_TITLE);
		setDescription(Messages.NavigateToWorkItemAction_OPEN_WORKITEM_DESCRIPTION);
		setToolTipText(Messages.NavigateToWorkItemAction_OPEN_WORKITEM_TOOLTIP);
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	public void run(IAction action) {
		// The shell and active page are read when the action fires, so the dialog opens on
		// whichever page is active at that moment.
		WorkItemSelectionPopupDialog dialog = new WorkItemSelectionPopupDialog(fWindow.getShell(), fWindow.getActivePage());
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
