package com.ibm.team.reports.rcp.ui.internal.openactions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Runnable that acts on a selection within a workbench page.
 */
public interface IWorkbenchRunnable {
    
    /**
     * Runs with the given selection in the given workbench page.
     * 
     * @param openShell The shell from which this runnable is invoked
     * @param rcpPage the workbench page
     * @param selection The selection that initiated this runnable
     */
    public void run(final Shell openShell, IWorkbenchPage rcpPage, final IStructuredSelection selection);

}
