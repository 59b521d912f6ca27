/*
 * Opens the repository creation wizard from an object menu, a window menu or a view. Each entry
 * point stores the workbench window, and run opens the wizard in a dialog on that window's shell.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddRepositoryAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate, IViewActionDelegate  {

    private IWorkbenchWindow fWindow;

    public AddRepositoryAction() {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWindow= targetPart.getSite().getWorkbenchWindow();
    }

    /**
     * setActivePart or one of the init methods must have set fWindow before this runs.
     */
    public void run(IAction action) {
        WizardDialog wd= new WizardDialog(fWindow.getShell(), new RepositoryCreationWizard());
        wd.open();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }
    
    public void init(IWorkbenchWindow window) {
        fWindow= window;
    }
    
    public void init(IViewPart view) {
        fWindow= view.getSite().getWorkbenchWindow();
    }
}
