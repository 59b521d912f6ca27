/*
 * Runs the accept action on the resources the user is working with. It takes the resource behind
 * the active editor's input or, when no editor is active, every element of a tree selection that
 * adapts to IResource. Elements that do not adapt are dropped, and nothing runs when none remain.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.filesystem.ui.actions.teamplace.AcceptAction;
import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
import java.util.List;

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
 * A handler for the accept command
 */
public class AcceptHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        List<IResource> adapted = new ArrayList<IResource>();

        ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
        // The editor branch wins even when a tree selection also exists; any selection that is not
        // a tree selection leaves the list empty.
        if (activePart instanceof IEditorPart) {  // Editor has focus
            IEditorInput input = ((IEditorPart) activePart).getEditorInput();
            IResource resource = (IResource) Adapters.getAdapter(input, IResource.class);
            if (resource != null)
                adapted.add(resource);
        } else if (currentSelection instanceof ITreeSelection) {
            ITreeSelection selection = (ITreeSelection) currentSelection;
            for (Object obj : selection.toArray()) {
                IResource resource = (IResource) Adapters.getAdapter(obj, IResource.class);
                if (resource != null)
                    adapted.add(resource);
            }
        }

        // The action is initialized first with the active part, then with the workbench and the
        // built selection, and only then run.
        if (adapted.size() > 0) {
            IStructuredSelection selection = new StructuredSelection(adapted);
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            AcceptAction action = new AcceptAction();
            action.init(activePart);
            action.init(window.getWorkbench(), selection);
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }
}
