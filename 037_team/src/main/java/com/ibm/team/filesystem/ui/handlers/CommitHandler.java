/*
 * Runs the commit action on shareable resources gathered from the active editor, from a tree
 * selection, or from the active site's selection provider, tried in that order. Every candidate
 * goes through adaptToResource, which drops anything not adaptable to both IResource and
 * IShareable. The action runs only if something is left.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ui.actions.teamplace.CommitAction;
import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for the commit command.
 */
public class CommitHandler extends AbstractHandler {

    public Object execute(final ExecutionEvent event) throws ExecutionException {
        List<IResource> adapted = new ArrayList<IResource>();
        ISelection sel = HandlerUtil.getCurrentSelection(event);
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        IWorkbenchSite site = HandlerUtil.getActiveSite(event);

        if (activePart instanceof IEditorPart) {
            IEditorPart editor = (IEditorPart) activePart;
            IEditorInput input = editor.getEditorInput();
            IResource resource = (IResource) Adapters.getAdapter(input, IResource.class);
            // The editor's resource is wrapped in a one-element list so it passes the same
            // IShareable filter as selected elements.
            adapted = adaptToResource(Collections.singletonList(resource));
        } else if (sel instanceof ITreeSelection) {
            ITreeSelection selection = (ITreeSelection) sel;
            @SuppressWarnings("rawtypes")
            List list = selection.toList();
            adapted = adaptToResource(list);
        } else if (site != null) {
            ISelectionProvider provider = site.getSelectionProvider();
            ISelection selection = null;
            if (provider != null)
                selection = provider.getSelection();
            if (selection instanceof ITreeSelection)
                adapted = adaptToResource(((ITreeSelection) selection).toList());
        }


        if (adapted.size() > 0) {
            CommitAction action = new CommitAction();
            IStructuredSelection selection = new StructuredSelection(adapted);
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            // Unlike the accept and deliver handlers, this action is run without any init calls.
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }

    /**
     * Keeps the order of toAdapt. The IShareable check is made on the original element, not on the
     * adapted resource, and an element passes only when both adapters exist.
     */
    private List<IResource> adaptToResource(List toAdapt) {
        List<IResource> adapted = new ArrayList<IResource>();
        for (Object obj : toAdapt) {
            IResource resource = (IResource) Adapters.getAdapter(obj, IResource.class);
            if (resource != null && Adapters.getAdapter(obj, IShareable.class) != null)
                adapted.add(resource);
        }
        return adapted;
    }
}
