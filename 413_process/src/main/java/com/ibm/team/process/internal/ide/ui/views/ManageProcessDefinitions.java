/*
 * Supplies an object action that brings the process template explorer view to the front of the
 * active workbench page. setActivePart stores the part, and run uses the active page of that
 * part's window to show the view.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

public class ManageProcessDefinitions extends ActionDelegate implements
		IObjectActionDelegate {
	private IWorkbenchPart fWorkbenchPart;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction a, IWorkbenchPart workbenchPart) {
		fWorkbenchPart = workbenchPart;
	}

	/*
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		IWorkbenchPage page = fWorkbenchPart.getSite().getWorkbenchWindow().getActivePage();
		try {
			page.showView("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
		} catch (PartInitException e) {
			ProcessIdeUIPlugin.getDefault().log(e.getStatus());
		}
	}
}
