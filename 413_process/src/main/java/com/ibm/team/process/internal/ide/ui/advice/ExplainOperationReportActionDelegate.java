package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.advice.IOperationReport;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Opens the explanation dialog for the report taken from the selection or given to setReport.
 */
public class ExplainOperationReportActionDelegate extends ActionDelegate {

	private IOperationReport fReport;
	
	public void run(IAction action) {
		run();
	}

	/**
	 * No dialog opens without an active window and shell. The report, which may be null, is passed
	 * on as is.
	 */
	public void run() {
	    IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    if (activeWindow != null) {
	    	Shell shell = activeWindow.getShell();
	    	if (shell != null) {
	    		ExplainOperationDialog.openDialog(shell, fReport);
	    	}
	    }
	}
	
	/**
	 * Notification that the given selection has changed.
	 * The action takes the first element of the new selection
	 * as its report.
	 * 
	 * @param action action proxy
	 * @param selection the new selection
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured clears the report, and an empty one yields null.
		IOperationReport report = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object element = ss.getFirstElement();
			report = (IOperationReport) element;
		}
		setReport(report);
	}

	public void setReport(IOperationReport report) {
		fReport = report;
	}
}
