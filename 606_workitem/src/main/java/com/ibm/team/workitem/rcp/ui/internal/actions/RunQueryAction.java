/*
 * Shows the results of the first selected element in the workbench window of the current part,
 * when that element is a Query or a query descriptor handle. The part and selection come from the
 * constructor or from later setActivePart and selectionChanged calls.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to run the selected query and show its results.
 */
public class RunQueryAction extends Action implements IObjectActionDelegate {
    
    private IStructuredSelection fSelection;
    private IWorkbenchPart fWorkbenchPart;
    
    public RunQueryAction(IWorkbenchPart workbenchPart, IStructuredSelection selection) {
    	fWorkbenchPart = workbenchPart;
        fSelection= selection;
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) { 
    	fWorkbenchPart = targetPart;
    }
    
    public void run(IAction action) {
        run();
    }
    
	public void run() {
		// Both types are tested independently, and elements of any other type are ignored;
		// fSelection must not be null here.
		Object selection = fSelection.getFirstElement();
		if (selection instanceof Query) {
			QueriesUI.showQueryResults(fWorkbenchPart.getSite().getWorkbenchWindow(), (Query) selection);
		}
		if (selection instanceof IQueryDescriptorHandle) {
			QueriesUI.showQueryResults(fWorkbenchPart.getSite().getWorkbenchWindow(), (IQueryDescriptorHandle) selection);
		}
	}
    
    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections leave the previous selection in place.
        if (selection instanceof IStructuredSelection) {
            fSelection= (IStructuredSelection) selection;
        }
    }
}
