/*
 * View action that opens the preferences dialog on the process preference page, using the shell of
 * the view passed to init, so init must run before run. The null filter and data arguments leave
 * the dialog's page list unfiltered and pass the page no data.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenProcessPreferencesAction 
	extends ActionDelegate
	implements IViewActionDelegate {

	private IViewPart fView;
	
	public OpenProcessPreferencesAction() {
		super();		
	}

	public void run(IAction action) {
		PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(fView.getViewSite().getShell(),
				"com.ibm.team.process.internal.ProcessPreferencePage", //$NON-NLS-1$
				null,
				null);
	
		preferenceDialog.open();
	}

	public void init(IViewPart view) {
		fView = view;
	}
}
