package com.ibm.team.jazzhub.client.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class JazzHubDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

    private IWorkbenchWindow fWindow;

    private WizardDialog fWizardDialog;

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     *
     * @see IWorkbenchWindowActionDelegate#run
     * @see IViewActionDelegate#run
     */

    public void run(IAction action) {

        connectToJazzHub();
    }

    /**
     * Opens the connect wizard on the cached window's shell and returns the dialog's return code.
     * One of the init methods must have run first to set fWindow.
     */
    public int connectToJazzHub() {

        JazzHubWizard wizard = new JazzHubWizard();
        fWizardDialog = new WizardDialog(fWindow.getShell(), wizard);
        // In automated mode open() returns at once instead of blocking, so the caller can drive
        // the dialog through getWizardDialog.
        fWizardDialog.setBlockOnOpen(!ErrorDialog.AUTOMATED_MODE);
        fWizardDialog.create();
        // Packing after create() sizes the shell to the preferred size of its pages.
        fWizardDialog.getShell().pack();
        fWizardDialog.getShell().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Cleared on dispose, so getWizardDialog returns null once the dialog has closed.
                fWizardDialog = null;
            }
        });
        return fWizardDialog.open();
    }

    public WizardDialog getWizardDialog() {
        return fWizardDialog;
    }

    /**
     * Selection in the workbench has been changed. We
     * can change the state of the 'real' action here
     * if we want, but this can only happen after
     * the delegate has been created.
     *
     * @see IWorkbenchWindowActionDelegate#selectionChanged
     * @see IViewActionDelegate#selectionChanged
     */

    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * We can use this method to dispose of any system
     * resources we previously allocated.
     *
     * @see IWorkbenchWindowActionDelegate#dispose
     */

    public void dispose() {
    }

    /**
     * We will cache window object in order to
     * be able to provide parent shell for the wizard dialog.
     *
     * @see IWorkbenchWindowActionDelegate#init
     */

    public void init(IWorkbenchWindow window) {
        fWindow = window;
    }

    public void init(IViewPart view) {
        // View actions reach the same window through the view's site, giving the wizard a parent
        // shell either way.
        fWindow = view.getSite().getWorkbenchWindow();
    }
}
