/*
 * Opens a wizard for assigning a language definition to the selected items: run builds the wizard
 * from the active part's workbench, hands it the current selection, and shows it in a wizard
 * dialog on the shell it is given.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.wizards.AssignLanguageDefinitionWizard;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Handler for the menu item to assign a Language Definition.
 */
public class AssignLanguageDefinitionAction extends AbstractActionDelegate
{

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection structuredSelection)
    {

        AssignLanguageDefinitionWizard wizard = new AssignLanguageDefinitionWizard(getPart().getSite().getWorkbenchWindow()
                .getWorkbench());
        
        ProgressMonitorDialog monitor = new ProgressMonitorDialog(getPart().getSite().getShell());
        
        // Pass the sel to the wizard
        wizard.setSelection(structuredSelection);
        
        if (monitor.getReturnCode() == Window.OK)
        {
            WizardDialog dialog = new WizardDialog(shell, wizard);
            // create() builds the dialog and the wizard's pages, so the selection has to be on the
            // wizard before this call.
            dialog.create();
            dialog.open();
        }
    }
}
