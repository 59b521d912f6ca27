/*
 * Opens the duplicate-plan wizard in a dialog parented to the site's shell, passing the site and
 * the wizard context that the superclass built from the current selection.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.ide.ui.wizards.DuplicateIterationPlanWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;

public class DuplicateIterationPlanAction extends AbstractIterationPlanAction implements IObjectActionDelegate {

    public void run(IAction action) {
        // fContext is null until a selection with a first element has arrived.
        DuplicateIterationPlanWizard wizard= new DuplicateIterationPlanWizard(this.fSite, this.fContext);
        WizardDialog dialog= new WizardDialog(this.fSite.getShell(), wizard);
        dialog.create();
        dialog.open();
    }

}
