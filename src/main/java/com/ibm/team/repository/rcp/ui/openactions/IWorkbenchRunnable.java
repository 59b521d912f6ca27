package com.ibm.team.repository.rcp.ui.openactions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A runnable that runs a workbench action.
 * 
 * @see OpenActionFactory
 */
public interface IWorkbenchRunnable {
	/**
	 * @param shell
	 *            The shell to use
	 * @param page
	 *            The active page in the workbench
	 * @param selection
	 *            The object(s) in the workbench to act on.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection);
}
