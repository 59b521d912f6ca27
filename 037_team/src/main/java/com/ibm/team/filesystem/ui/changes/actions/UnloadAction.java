/*
 * Unloads the current selection after turning it into unloadable elements, either whole workspaces
 * or streams, or individual components. selectionChanged filters out component-context twins and
 * converts the selection through CheckoutAction. It stores the result in a field and enables the
 * action when that result is non-empty. run then hands those stored elements to one of two other
 * unload actions.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.actions.components.UnLoadComponentsAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnloadAction extends AbstractActionDelegate {
    List elements;

    public UnloadAction() {
    }

    public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
		// Guards against running with no converted elements, such as before any selection or after
		// a selection that converted to nothing.
		if (elements == null || elements.isEmpty())
    		return; // first check if the action is enabled
    	// Elements that are all place wrappers go to the workspace or stream unloader. A list
    	// mixing wrappers and other kinds matches neither branch, so nothing happens.
    	if (hasOnlyWorkspacesOrStreams(elements)) { 
    		// unload whole workspaces or streams
    		com.ibm.team.filesystem.ui.actions.teamplace.UnloadAction unloadAction =
    				new com.ibm.team.filesystem.ui.actions.teamplace.UnloadAction();
    		unloadAction.run(shell, activePage, new StructuredSelection(elements)); 
    	} else if (CheckoutAction.hasOnlyComponents(elements)) {
    		// unload individual components
    		UnLoadComponentsAction unloadComponentsAction = new UnLoadComponentsAction();
    		unloadComponentsAction.run(shell, activePage, new StructuredSelection(elements)); 
    	}
    }

	@SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Clearing the field first means a failure during conversion cannot leave the previous
		// selection's elements behind.
		this.elements = null;
		// add all selected items
		List elementsAll = ((IStructuredSelection) selection).toList();
		
		// remove component context twins
		elementsAll = ComponentSyncUtil.filterComponentContextTwins(elementsAll);
		
		// convert the selection into the elements to unload
		List elements = CheckoutAction.convertSelection(elementsAll, false);
		this.elements = elements;
		action.setEnabled(elements != null && elements.size() > 0);
	}

	/**
	 * Returns false on the first element that is not an AbstractPlaceWrapper. An empty list
	 * returns true, but run never passes one here.
	 */
	public static boolean hasOnlyWorkspacesOrStreams(List elements) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			Object element = it.next();
			if (!(element instanceof AbstractPlaceWrapper)) {
				return false;
			}
		}
		return true;
	}
}
