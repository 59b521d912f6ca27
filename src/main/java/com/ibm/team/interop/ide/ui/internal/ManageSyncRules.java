/*
 * Object action that shows the sync rules view in the active page of the window that owns the part
 * it was last given.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

public class ManageSyncRules extends ActionDelegate implements IObjectActionDelegate {

	private IWorkbenchPart fWorkbenchPart;

	public ManageSyncRules() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// run reads this part, so setActivePart must be called before run; until then the field is
		// null.
		fWorkbenchPart = targetPart;
	}
	
	public void run(IAction action) {
		IWorkbenchPage page = fWorkbenchPart.getSite().getWorkbenchWindow()
				.getActivePage();
		try {
			// The view ID must match the view's declared ID. If the view fails to open, the error
			// is logged rather than shown, and the action just ends.
			page.showView("com.ibm.team.interop.syncRulesView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			InteropIdeUIPlugin.getDefault().log(Messages.ManageSyncRules_ERROR_OPENING_SYNCRULES_VIEW, e);
		}
	}
}
