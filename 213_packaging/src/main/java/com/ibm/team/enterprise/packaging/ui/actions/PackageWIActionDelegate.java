/*
 * Delegate for an object contribution that packages the selected work items. It remembers the last
 * selection and the active part. Its action is enabled only when every selected element is a work
 * item handle and none of them is a new, unsaved item. When run, it opens PackageWIAction with the
 * part's shell.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PackageWIActionDelegate implements IObjectActionDelegate {
	
	private ISelection fSelection;
	private IWorkbenchPart fWorkbenchPart;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart=targetPart;
	}
	
	/**
	 * The selection is the one stored by selectionChanged and is cast without a check; this
	 * depends on isEnabled having kept the action disabled for non-structured selections.
	 */
	public void run(IAction action) {
		IAction packageAction = new PackageWIAction(fWorkbenchPart.getSite().getShell(), (IStructuredSelection)fSelection);
		packageAction.run();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection=selection;
		if (action!=null) {
			action.setEnabled(isEnabled(selection));
		}
	}
	
	/**
	 * Returns false as soon as an element is not a work item handle, or is a handle whose loaded
	 * full state is a new item. Handles without full state pass unchecked, and an empty selection
	 * returns false.
	 */
	private boolean isEnabled(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			for (Iterator iterator = structuredSelection.iterator(); iterator.hasNext();) {
				Object obj = iterator.next();
				if (obj instanceof IWorkItemHandle) {
					IWorkItemHandle handle = (IWorkItemHandle)obj;
					//check for new item
					if(handle.hasFullState()) {
						IWorkItem workitem = (IWorkItem)handle.getFullState();
						if (workitem.isNewItem()) {
							return false;
						}
					}
				} else {
					return false;
				}
			}
			return (!structuredSelection.isEmpty());
		}
		return false;
	}

}
