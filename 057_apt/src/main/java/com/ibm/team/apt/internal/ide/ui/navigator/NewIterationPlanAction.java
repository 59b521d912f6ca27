/*
 * Menu action that opens the new iteration plan wizard in a dialog on the active workbench
 * window's shell. One constructor takes a selection and sets an image; the other takes a prepared
 * wizard context. run picks the wizard constructor by whether a context was given.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.wizards.AbstractIterationPlanWizard;
import com.ibm.team.apt.internal.ide.ui.wizards.NewIterationPlanWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public class NewIterationPlanAction extends Action {

    private final IWorkbench fWorkbench;
    /**
     * Replaced on every run, so each invocation starts with a fresh wizard.
     */
    private AbstractIterationPlanWizard fWizard;
    private IStructuredSelection fSelection;
    private IterationPlanWizardContext fContext;

    public NewIterationPlanAction(IWorkbench workbench, IStructuredSelection selection) {
        super(Messages.NewIterationPlanAction_LABEL);
        setImageDescriptor(ImagePool.CRT_ITERATION_PLAN);
        fWorkbench = workbench;
        fSelection = selection;
    }

    public NewIterationPlanAction(IWorkbench workbench, IterationPlanWizardContext context) {
        super(Messages.NewIterationPlanAction_LABEL);
        fWorkbench = workbench;
        fContext = context;
    }

    public void run() {
        if (fContext != null) {
            fWizard = new NewIterationPlanWizard(fContext);
        } else {
            fWizard = new NewIterationPlanWizard();
        }
        // With the context constructor fSelection stays null, so init receives a null selection.
        fWizard.init(fWorkbench, fSelection);
        WizardDialog dialog = new WizardDialog(fWorkbench.getActiveWorkbenchWindow().getShell(), fWizard);
        dialog.create();
        dialog.open();
    }
}
