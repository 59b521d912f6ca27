/*
 * Opens the sample repository setup wizard from either a workbench window action or a view action.
 * Either init overload captures the workbench window. run then builds the wizard, puts it in a
 * dialog on that window's shell and opens it, so init must be called first.
 */
package com.ibm.team.apt.setup.ui.internal.actions;

import com.ibm.team.apt.setup.ui.internal.wizard.SetupSampleRepositoryWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SetupExampleProjectActionDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

    private IWorkbenchWindow fWindow;

    public void run(IAction action) {
        setupProject();
    }

    public void setupProject() {
        final SetupSampleRepositoryWizard wizard = new SetupSampleRepositoryWizard();
        wizard.init(fWindow.getWorkbench(), null);
        final WizardDialog wizardDialog = new WizardDialog(fWindow.getShell(), wizard);
        // In JFace automated mode, open returns at once instead of waiting for the dialog to
        // close.
        wizardDialog.setBlockOnOpen(ErrorDialog.AUTOMATED_MODE ? false : true);
        wizardDialog.create();
        wizardDialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        fWindow = window;
    }

    public void init(IViewPart view) {
        fWindow = view.getSite().getWorkbenchWindow();
    }

}
