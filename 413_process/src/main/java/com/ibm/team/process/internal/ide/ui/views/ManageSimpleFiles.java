/*
 * Opens the simple file view in the active page of the window that hosts the part last given to
 * setActivePart. If the view cannot be created, the failure is logged rather than shown.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

public class ManageSimpleFiles extends ActionDelegate implements IObjectActionDelegate {

	private IWorkbenchPart fWorkbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	public void run(IAction action) {
		// Needs setActivePart to have run first, because fWorkbenchPart is only set there.
		IWorkbenchPage page = fWorkbenchPart.getSite().getWorkbenchWindow().getActivePage();
		try {
			page.showView("com.ibm.team.process.SimpleFileView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			ProcessIdeUIPlugin.getDefault().log(e.getStatus());
		}
	}

}
