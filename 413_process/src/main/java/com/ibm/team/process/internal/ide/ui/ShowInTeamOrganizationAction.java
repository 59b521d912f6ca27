/*
 * Reveals a process area in the view with id com.ibm.team.process.projectAreaExplorer. It is built
 * either directly with a handle and a part, which become the selection and the host part, or
 * through the no-argument constructor, with init and selectionChanged supplying both later. Either
 * way, run opens the view, adapts it to IShowInTarget and hands it the selection.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProcessAreaHandle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;

public class ShowInTeamOrganizationAction extends ActionDelegate implements IViewActionDelegate {

    private IWorkbenchPart fPart;
    private ISelection fProcessAreaSelection;
    
    /**
     * Constructor.
     * 
     * @param processArea
     * @param part
     */
    public ShowInTeamOrganizationAction(final IProcessAreaHandle processArea, final IWorkbenchPart part) {
        // Wraps the single handle so it can be passed as a ShowInContext selection.
        fProcessAreaSelection = new StructuredSelection(processArea);
        fPart = part;
    }

    public ShowInTeamOrganizationAction() {
    }

    public void run() {
        try {
            // showView opens or activates the view. If it cannot be created, the exception is
            // logged and nothing is revealed.
            IViewPart explorer = fPart.getSite().getPage().showView("com.ibm.team.process.projectAreaExplorer"); //$NON-NLS-1$
            if (explorer != null) {
                IShowInTarget target = (IShowInTarget) explorer.getAdapter(IShowInTarget.class);
                if (target != null) {
                    // A view that does not adapt to IShowInTarget is left open without its
                    // selection being changed.
                    target.show(new ShowInContext(null, fProcessAreaSelection));
                }
            }
        } catch (PartInitException x) {
           ProcessIdeUIPlugin.getDefault().log(x);
        }

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Any non-null selection enables the action, whatever it contains.
        fProcessAreaSelection = selection;
        action.setEnabled(fProcessAreaSelection!= null);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        fPart = view;
    }

}
