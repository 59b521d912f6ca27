/*
 * Opens the new builder language wizard in a modal wizard dialog when the action runs. The
 * generic-selection overload only builds and opens the dialog. The structured-selection overload
 * also forces Back/Next buttons and passes the workbench and selection to the wizard. After
 * create() it resets the cursor and focuses the dialog shell.
 */
package com.ibm.team.enterprise.systemdefinition.ui.actions;

import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizard;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to create a new Builder Language Definition
 */
public class CreateBuilderLanguageDefinition extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, ISelection selection) {
		/*
		 * Open the Builder Language wizard
		 */
		NewBuilderLanguageWizard wizard = new NewBuilderLanguageWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		dialog.open();
	}

	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		/*
		 * Open the Builder Language wizard
		 */
		NewBuilderLanguageWizard wizard = new NewBuilderLanguageWizard();
		wizard.setForcePreviousAndNextButtons(true);
		// init must come before WizardDialog.create(), because create() asks the wizard to add its
		// pages.
		wizard.init(getPart().getSite().getWorkbenchWindow().getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		// getCurrentPage() only returns a page after create(); a null cursor restores the default
		// pointer on the dialog shell.
		dialog.getCurrentPage().getWizard().getContainer().getShell()
				.setCursor(null);
		dialog.getCurrentPage().getWizard().getContainer().getShell()
				.setFocus();
		dialog.open();
	}

}
