/*
 * Toolbar or menu action that opens the platform search dialog on the work item search page for
 * the window it was initialised with. init stores the window, run opens the dialog from it, and
 * dispose drops it. If run finds no window or no active page, it beeps and logs an error through
 * the plug-in log instead.
 */
package com.ibm.team.workitem.rcp.ui.internal.search;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenWorkItemSearchPageAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWindow;
	private static final String SEARCH_PAGE_ID= "com.ibm.magnolia.workitems.internal.search.WorkItemSearchPage"; //$NON-NLS-1$

	public void init(IWorkbenchWindow window) {
		fWindow= window;
	}
	
	/**
	 * Needs both a window and an active page; run before init or after dispose falls into the
	 * error branch.
	 */
	public void run(IAction action) {
		if (fWindow != null && fWindow.getActivePage() != null) {
			NewSearchUI.openSearchDialog(fWindow, SEARCH_PAGE_ID);
		} else {
			SearchPlugin.beep();			
			logErrorMessage("Could not open the search dialog - for some reason the window handle was null"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Wraps the message in an ERROR status for the work item UI plug-in id, with no exception, and
	 * writes it to the plug-in's log.
	 */
	public static void logErrorMessage(String message) {
		IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, message, null); //$NON-NLS-1$
		WorkItemRCPUIPlugin.getDefault().log(status);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
		// Clearing the window reference makes any later run report an error instead of opening the
		// dialog.
		fWindow= null;
	}

}
