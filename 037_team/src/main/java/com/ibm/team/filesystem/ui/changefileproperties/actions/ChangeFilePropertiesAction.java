/*
 * Runs a wizard that changes file properties on the selected items: the wizard first gathers the
 * selection's elements under a progress dialog, and the wizard dialog opens only after that step.
 */
package com.ibm.team.filesystem.ui.changefileproperties.actions;

import com.ibm.team.filesystem.ui.changefileproperties.wizards.ChangeFilePropertiesWizard;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ChangeFilePropertiesAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ChangeFilePropertiesWizard wizard = new ChangeFilePropertiesWizard(getPart().getSite().getWorkbenchWindow().getWorkbench());
		ProgressMonitorDialog monitor = new ProgressMonitorDialog(getPart().getSite().getShell());
		wizard.collectResources(selection.toArray(), monitor);
		// The progress dialog's return code gates the wizard, so any code other than OK leaves the
		// wizard dialog unopened.
		if (monitor.getReturnCode() == Dialog.OK) {
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.addPageChangedListener(wizard);
			dialog.create();
			dialog.open();
		}
	}

}
