/*
 * Opens the edit-plan wizard in a dialog on the site's shell. Only the wizard context built from
 * the selected plan is passed to the wizard.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.ide.ui.wizards.EditIterationPlanWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;

public class EditIterationPlanAction extends AbstractIterationPlanAction implements IObjectActionDelegate {

    public void run(IAction action) {
        EditIterationPlanWizard wizard= new EditIterationPlanWizard(this.fContext);
        WizardDialog dialog= new WizardDialog(this.fSite.getShell(), wizard);
        dialog.create();
        dialog.open();
    }

}
