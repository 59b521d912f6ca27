/*
 * Workbench object action delegate that keeps the latest structured selection and walks its
 * elements as an array when run; the active part is not stored.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshQueryAction implements IObjectActionDelegate {
    
    private IStructuredSelection fSelection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    /**
     * Assumes selectionChanged has already delivered a structured selection, since fSelection
     * starts out null.
     */
    public void run(IAction action) {
        Object[] objects= fSelection.toArray();
        // The selected elements are visited but nothing is refreshed.
        for (int i= 0; i < objects.length; i++) {
        }       
    }

    /* 
     * @see  IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Other selection kinds leave the stored selection unchanged.
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }
    }
}
