/*
 * Opens history for the active editor's resource, or for the first element of the current
 * selection, by adapting it to AbstractHistoryViewInput. It then runs the show history action on
 * that single input. Nothing runs when no history input can be obtained.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.actions.ShowHistoryAction;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for the show history command.
 */
public class ShowHistoryHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The checked variant throws ExecutionException when the event carries no active part, so
        // the branches below always have one.
        IWorkbenchPart activePart = HandlerUtil.getActivePartChecked(event);
        AbstractHistoryViewInput historyInput = null;

        if (activePart instanceof IEditorPart) {
            IEditorInput editorInput = ((IEditorPart) activePart).getEditorInput();
            IResource resource = (IResource) Adapters.getAdapter(editorInput, IResource.class);
            historyInput = (AbstractHistoryViewInput) Adapters.getAdapter(resource, AbstractHistoryViewInput.class);
        } else {
            ISelection selection = HandlerUtil.getCurrentSelection(event);
            // Any structured selection is accepted, not only a tree. An element that adapts to no
            // resource is itself tried, so objects that adapt straight to a history input also
            // work.
            if (selection instanceof IStructuredSelection) {
                Object element = ((IStructuredSelection) selection).getFirstElement();
                IResource resource = (IResource) Adapters.getAdapter(element, IResource.class);
                historyInput = (AbstractHistoryViewInput) Adapters.getAdapter(resource != null ? resource : element, AbstractHistoryViewInput.class);
            }
        }

        if (historyInput != null) {
            // The selection passed to the action holds the history input, not the resource.
            IStructuredSelection selection = new StructuredSelection(historyInput);
            ShowHistoryAction action = new ShowHistoryAction();
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }
}
