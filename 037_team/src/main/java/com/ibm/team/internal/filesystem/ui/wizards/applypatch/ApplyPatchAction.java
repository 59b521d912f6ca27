/*
 * Launches the patch-applying wizard. Each run builds a fresh wizard, wraps it in a dialog
 * parented on the given shell and opens it, so no wizard state carries over from one run to the
 * next.
 */
package com.ibm.team.internal.filesystem.ui.wizards.applypatch;

import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ApplyPatchAction extends AbstractActionDelegate {
    
    public void run(Shell shell, IWorkbenchPage part, IStructuredSelection selection) {
    	ApplyPatchWizard apw = new ApplyPatchWizard();
		WizardDialog wd = new WizardDialog(shell, apw);
		wd.open();
    }
}
