/*
 * Backs a work-item menu contribution. The workbench passes the active part and each selection
 * change, and the action is enabled only for suitable selections. run builds a PromoteWIAction
 * from the part's shell and the last stored selection.
 */
package com.ibm.team.enterprise.promotion.ui.actions;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate for the Promote action on work items.
 *
 */
public class PromoteWIActionDelegate implements IObjectActionDelegate {
	private ISelection fSelection;
	private IWorkbenchPart fWorkbenchPart;

	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}
	
	public void run(final IAction action) {
		// The stored selection is cast to a structured selection, which isEnabled also requires
		// before it allows the action.
		IAction promoteAction = new PromoteWIAction(fWorkbenchPart.getSite().getShell(), (IStructuredSelection) fSelection);
		promoteAction.run();
	}
	
	public void selectionChanged(final IAction action, final ISelection selection) {
		fSelection = selection;
		if (action != null) {
			action.setEnabled(isEnabled(selection));
		}
	}

	/**
	 * Every element must be a work item handle, and a handle with full state must not be a new,
	 * unsaved item; handles without full state pass.
	 */
	private boolean isEnabled(ISelection selection) {
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator iterator = structuredSelection.iterator();
			while (iterator.hasNext()) {
				Object next = iterator.next();
				if(!(next instanceof IWorkItemHandle)) {
					return false;
				}
				IWorkItemHandle handle = (IWorkItemHandle)next;
				if (handle.hasFullState()) {
					IWorkItem workitem = (IWorkItem)handle.getFullState();
					if (workitem.isNewItem()) {
						return false;
					}
				}
			}
			// An empty selection passes the loop but still disables the action.
			return !(structuredSelection.isEmpty());
		}
		return false;
	}
}
