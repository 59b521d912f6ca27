package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.wizards.ProcessDefinitionCreationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionDelegate;

@SuppressWarnings({ "restriction", "nls" })
public class CreateProcessDefinitionFromProjectAreaActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IWorkbenchWindow fWindow;
	private IProjectArea fProjectArea;

	/**
	 * Constructs a {@link CreateProcessDefinitionFromProjectAreaActionDelegate}
	 * that will create a new process definition from a project area.
	 * 
	 * @param projectArea the project area from which to create the new process definition
	 * @param window the active workbench window
	 */
	public CreateProcessDefinitionFromProjectAreaActionDelegate(IProjectArea projectArea, IWorkbenchWindow window) {
		fProjectArea = projectArea;
		fWindow = window;
	}

	// Leaves both fields null. setActivePart and selectionChanged must fill them before run.
	public CreateProcessDefinitionFromProjectAreaActionDelegate() {
	}
	
	// The project area is passed to the wizard both as a constructor argument and as the initial
	// selection.
	public void run(IAction action) {
		ProcessDefinitionCreationWizard wizard = new ProcessDefinitionCreationWizard(fProjectArea);
		wizard.init(fWindow.getWorkbench(), new StructuredSelection(fProjectArea));
		WizardDialog dialog = new WizardDialog(fWindow.getShell(), wizard);
		dialog.open();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Replaces any window given to the other constructor.
		fWindow = targetPart.getSite().getWorkbenchWindow();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// try to extract the project area from the selection
		IProjectArea projectArea = null;
		// Accepts a selection that is itself a project area, or a structured selection whose first
		// element is one. Anything else clears the area and disables the action.
		if (selection instanceof IProjectArea) {
			projectArea = (IProjectArea)selection;
		} else if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof IProjectArea) {
				projectArea = (IProjectArea)element;
			}
		}

		fProjectArea = projectArea;
		action.setEnabled(fProjectArea != null);
	}
}
