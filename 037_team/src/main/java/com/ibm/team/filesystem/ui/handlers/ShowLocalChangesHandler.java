/*
 * Shows local changes for shared resources found through the active site: the editor input when an
 * editor is active, otherwise every element of the site's tree selection. Candidates are gathered
 * in toAdapt first. They are then filtered to IAdaptable elements whose IResource adapter itself
 * adapts to IShareable, and the action runs only if any remain.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ui.changes.actions.ShowLocalChangesAction;
import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for the show local changes command.
 */
public class ShowLocalChangesHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<Object> toAdapt = new ArrayList<Object>();
        List<IResource> adapted = new ArrayList<IResource>();

        IWorkbenchSite currentSite = HandlerUtil.getActiveSite(event);
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);

        if (activePart instanceof IEditorPart) {
            // Relies on an editor's active site being an IEditorSite. The part is read back from
            // that site rather than taken from activePart.
            IWorkbenchPart part = ((IEditorSite) currentSite).getPart();
            if (part instanceof IEditorPart) {
                IEditorInput input = ((IEditorPart) part).getEditorInput();
                toAdapt.add(input);
            }
        } else if (currentSite != null) {
            // Unlike the other handlers, the event's current selection is never read; only the
            // site's provider is asked.
            ISelection selection = null;
            ISelectionProvider provider = currentSite.getSelectionProvider();
            if (provider != null)
                selection = provider.getSelection();
            if (selection instanceof ITreeSelection)
                toAdapt.addAll(((ITreeSelection) selection).toList());
        }


        for (Object obj : toAdapt) {
            IResource resource = null;
            // Objects that are not IAdaptable are skipped without any adapter lookup.
            if (obj instanceof IAdaptable) {
                resource = (IResource) Adapters.getAdapter(obj, IResource.class);
                if (resource != null && Adapters.getAdapter(resource, IShareable.class) != null)
                    adapted.add(resource);
            }
        }

        if (adapted.size() > 0) {
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            IStructuredSelection selection = new StructuredSelection(adapted);
            ShowLocalChangesAction action = new ShowLocalChangesAction();
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }
}
