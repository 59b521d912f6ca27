package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate to toggle showing process area details in the explorer. The state of this
 * action delegate is managed by the project area explorer, hence does not use the side effect
 * of IAction.setChecked, but instead checks the state of a preference. When the user changes
 * the preference directly, the action delegate will reflect these changes on selection of
 * the project area explorer.
 */
public class ToggleShowProcessAreaDetailsActionDelegate extends ActionDelegate implements IViewActionDelegate {

	private ProjectAreaExplorer fProjectAreaExplorer;

	public void run(IAction action) {
		// The explorer performs the toggle and owns the preference. This delegate stores no state
		// itself.
		fProjectAreaExplorer.toggleShowingProcessDefinitionChildren();
	}
	
	public void init(IViewPart view) {
		// Throws ClassCastException if contributed to any view other than ProjectAreaExplorer.
		fProjectAreaExplorer = (ProjectAreaExplorer) view;
	}

	public void init(IAction action) {
		// Checked means details are shown, which is the negation of the filter preference. For
		// example, a filter value of true gives an unchecked action.
		action.setChecked(! ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.filterProcessDetails")); //$NON-NLS-1$
	}	
}
