/*
 * Toggles process detail display in the process definitions explorer: init(IViewPart) stores the
 * view, which must be a ProcessDefinitionsExplorer or the cast throws, and run asks it to flip the
 * setting.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleShowProcessDefinitionDetailsActionDelegate extends ActionDelegate implements IViewActionDelegate {

	private ProcessDefinitionsExplorer fProcessDefinitionExplorer;

	public void run(IAction action) {
		fProcessDefinitionExplorer.toggleShowingProcessDetails();
	}
	
	public void init(IViewPart view) {
		fProcessDefinitionExplorer = (ProcessDefinitionsExplorer) view;
	}
	
	public void init(IAction action) {
		// The action starts checked exactly when the filterProcessDetails preference is false.
		action.setChecked(! ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectDefinitionExplorer.filterProcessDetails")); //$NON-NLS-1$
	}	
}
