/*
 * Keeps a checkable tree/flat toggle in step with the boolean preference "teamAdvisor.showTree":
 * init copies the stored value into the check state, and run writes the check state back.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Toggle tree/flat mode.
 */
public class ShowTreeActionDelegate extends ActionDelegate implements IViewActionDelegate {
	
	public void run(IAction action) {
		IPreferenceStore store= ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		store.setValue("teamAdvisor.showTree", action.isChecked()); //$NON-NLS-1$
	}

	public void init(IAction action) {
		IPreferenceStore store= ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		action.setChecked(store.getBoolean("teamAdvisor.showTree")); //$NON-NLS-1$
	}
	
	/**
	 * The view is not needed; the preference is the only shared state.
	 */
	public void init(IViewPart view) {
	}
}
