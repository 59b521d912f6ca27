/*
 * Opens the repository files view for a single selected element. selectionChanged enables the
 * action only for a one-element selection, and disables it for a subcomponent change whose
 * component is inaccessible or missing from the workspace. run adapts the first element to a
 * RepositoryFilesViewInput and opens the view with it.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowRepositoryFilesAction extends AbstractActionDelegate {

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Starts enabled, so any single element other than a blocked subcomponent change enables
        // the action.
        boolean shouldEnable = true;
        IStructuredSelection ss = (IStructuredSelection)selection;
        if (ss.size() != 1) {
            shouldEnable = false;
        } else {
            Object o = ss.getFirstElement();
            if (o instanceof ISubcomponentChange) {
                ISubcomponentChange subcomponentChange = (ISubcomponentChange)o;
                if (subcomponentChange.isComponentInaccessible() || subcomponentChange.isComponentMissingFromWorkspace()) {
                    shouldEnable = false;
                }
            }
        }
        action.setEnabled(shouldEnable);
        
        // allow the super-class to do its thing
        super.selectionChanged(action, selection);
    }
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {        
        // Only the first element is used; if it cannot be adapted to a view input, the action does
        // nothing.
        RepositoryFilesViewInput input = (RepositoryFilesViewInput) Adapters.getAdapter(selection.getFirstElement(), RepositoryFilesViewInput.class);
        if (input != null) {
            // The adapted input is handed to the view identified by this id when it is opened.
            Parts.openView(page, input, "com.ibm.team.filesystem.history.FileSystemView");
        }
    }
}
