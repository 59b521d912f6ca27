/*
 * Starts live annotation for a single shared resource, taken either from the active editor's input
 * or from the first element of a tree selection. When no resource is found, or it has no
 * IShareable adapter, the command does nothing and returns null.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.internal.actions.file.LiveAnnotate;
import com.ibm.team.foundation.common.util.Adapters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for the live annotation command.
 */
public class LiveAnnotateHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        IStructuredSelection selection = null;

        IResource resource = null;
        // An active editor takes priority, and the selection is then not consulted.
        if (activePart instanceof IEditorPart) {
            IEditorInput input = ((IEditorPart) activePart).getEditorInput();
            resource = (IResource) Adapters.getAdapter(input, IResource.class);
        } else {
            // Only the first element counts, so any further selected items are ignored. A
            // selection that is not a tree selection leaves resource null.
            ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
            if (currentSelection instanceof ITreeSelection) {
                ITreeSelection treeSelection = (ITreeSelection) currentSelection;
                Object element = treeSelection.getFirstElement();
                resource = (IResource) Adapters.getAdapter(element, IResource.class);
            }
        }

        if (resource != null && // there must be a resource 
            Adapters.getAdapter(resource, IShareable.class) != null) { // whose backing object is shared
            // The action receives a one-element selection holding the resource, not the original
            // selection.
            selection = new StructuredSelection(resource);
            LiveAnnotate action = new LiveAnnotate();
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }

}
