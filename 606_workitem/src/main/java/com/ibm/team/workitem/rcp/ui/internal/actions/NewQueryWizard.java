/*
 * New-wizard entry that creates a query without any pages of its own. init captures the active
 * window's shell and part. performFinish then picks a project area and passes it to NewQueryAction
 * as a one-element selection, so init must run first.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class NewQueryWizard extends Wizard implements INewWizard {
	
	private IWorkbenchPart fWorkbenchPart;
	private Shell fShell;

	public NewQueryWizard () {
		super();
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.fShell = workbench.getActiveWorkbenchWindow().getShell();
		this.fWorkbenchPart = workbench.getActiveWorkbenchWindow().getActivePage().getActivePart();
	}

	@Override
	public boolean performFinish() {
		@SuppressWarnings("unchecked")
		List<?> connectedProjectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
		// With no connected project areas there is nothing to create a query in, so finish returns
		// false and the wizard stays open.
		if (connectedProjectAreas.isEmpty())
			return false;
		
		// With exactly one connected project area it is used directly; with two or more, the
		// picker dialog asks, and a cancelled pick (null) makes finish return false.
		IProjectAreaHandle selectedProject = connectedProjectAreas.size() == 1 ? (IProjectAreaHandle) connectedProjectAreas.get(0)
				: ProjectAreaPicker.showDialog(fShell, false);

		if (selectedProject == null)
			return false;
		
		// The action reports nothing back, so finish returns true once it has run, whether or not
		// an editor opened.
		NewQueryAction action = new NewQueryAction(fWorkbenchPart, new StructuredSelection(selectedProject));
		action.run();
		return true;
	}
	
}
