/*
 * Action delegate for window and view contributions that opens the preferences dialog at the IM
 * accounts page. Only the window init stores a window. The view init leaves fWindow null, so when
 * the delegate is used only in a view, run does nothing.
 */
package com.ibm.team.collaboration.internal.ui.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

public final class ManageIMAccountsActionDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate {
	
	/**
	 * Set only by init(IWorkbenchWindow) and read only by run.
	 */
	private IWorkbenchWindow fWindow = null;

	public void dispose() {
	}

	public void init(IViewPart view) {
		// do nothing
	}

	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	public void run(IAction action) {
		PreferenceDialog dialog;
		Shell shell;
		
		// Opens the dialog only when a window was stored and its shell exists and is not disposed.
		if (fWindow != null) {
			shell = fWindow.getShell();
			if (shell != null) {
				if (!shell.isDisposed()) {
					dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.ibm.team.collaboration.ui.imAccountsPage", null, null);  //$NON-NLS-1$
					dialog.open();
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// nothing to do
	}
}
