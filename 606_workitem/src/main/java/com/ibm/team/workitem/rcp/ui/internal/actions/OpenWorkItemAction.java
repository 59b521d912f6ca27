/*
 * Action and object-contribution delegate that opens each selected element in the work item
 * editor. The workbench stores the target part through setActivePart and the selection through
 * selectionChanged. selectionChanged also enables the proxy action only when the selection is
 * structured and every element can be opened as a work item. run then walks the stored selection
 * and opens each element on the part's page.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Open a team runtime work item.  Opens the work editor and shows the work item.
 */
public class OpenWorkItemAction extends Action implements
		IObjectActionDelegate {

	/**
	 * Supplies the page for opening editors; set by the constructor or setActivePart.
	 */
	private IWorkbenchPart fWorkbenchPart;
	private ISelection fSelection;

	/**
	 * Constructor
	 */
	public OpenWorkItemAction() {
		super();
	}
	
	public OpenWorkItemAction(IWorkbenchPart activePart,
			IStructuredSelection selection) {
		this.fWorkbenchPart = activePart;
		this.fSelection = selection;
	}


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
		if (action != null){
			action.setEnabled(isEnabled(selection));
		}

	}
	
	/**
	 * Checks whether every element of the selection can be opened as a work item.
	 */
	private boolean isEnabled(ISelection selection) {
		// A non-structured selection yields false, while an empty structured selection yields true
		// because the loop never clears the flag.
		boolean occursAsWorkItem = false;
		
		if (selection instanceof IStructuredSelection){
			occursAsWorkItem = true;
			for(@SuppressWarnings("unchecked")
			Iterator iterator = ((IStructuredSelection)selection).toList().iterator(); iterator.hasNext();) {			
				Object selectedElement = iterator.next();
				boolean occurs = WorkItemRCPUIPlugin.canOpenAsWorkItem(selectedElement);
				// The scan continues after a failing element, but the result stays false once any
				// element cannot be opened.
				occursAsWorkItem &= occurs;
			}
		}
		
		return occursAsWorkItem;
	}
	
	public void run() {
		// Does nothing until a part has been set.
		if (fWorkbenchPart != null) {			
			for(@SuppressWarnings("unchecked")
			Iterator iterator = ((IStructuredSelection)fSelection).toList().iterator(); iterator.hasNext();) {			
				Object selectedElement = iterator.next();
				WorkItemUI.openEditor(fWorkbenchPart.getSite().getPage(), selectedElement);
			}	
		}
	}

	/**
	 * Delegate entry point; the proxy action argument is ignored and the stored part and selection
	 * are used.
	 */
	public void run(IAction action) {
		run();
	}

}
