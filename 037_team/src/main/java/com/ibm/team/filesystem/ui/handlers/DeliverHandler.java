/*
 * Runs the deliver action on resources taken from the active editor's input, a tree selection, or
 * the active site's selection provider, checked in that order. Unlike commit, adaptToResource here
 * keeps any element that adapts to IResource and does not ask for IShareable. The action is
 * initialized with the part and the workbench before it runs.
 */
package com.ibm.team.filesystem.ui.handlers;

import com.ibm.team.filesystem.ui.actions.teamplace.DeliverAction;
import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for the deliver command.
 *
 */
public class DeliverHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection sel = HandlerUtil.getCurrentSelection(event);
        IWorkbenchSite site = HandlerUtil.getActiveSite(event);
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);

        List<IResource> adapted = new ArrayList<IResource>();

        if (activePart instanceof IEditorPart) {
            IResource resource = (IResource) Adapters.getAdapter(((IEditorPart) activePart).getEditorInput(), IResource.class);
            if (resource != null)
                adapted.add(resource);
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

        // The instanceof test is false for a null active part, so init never receives null. With
        // no active part, nothing is delivered even if the site branch found resources.
        if (adapted.size() > 0 && activePart instanceof IWorkbenchPart) {
            DeliverAction action = new DeliverAction();
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            IStructuredSelection selection = new StructuredSelection(adapted);
            action.init((IWorkbenchPart) activePart);
            action.init(window.getWorkbench(), selection);
            action.run(window.getShell(), window.getActivePage(), selection);
        }

        return null;
    }

    /**
     * Converts each element with its IResource adapter, drops those without one, and keeps the
     * input order.
     */
    private List<IResource> adaptToResource(List toAdapt) {
        List<IResource> adapted = new ArrayList<IResource>();
        for (Object obj : toAdapt) {
            IResource resource = (IResource) Adapters.getAdapter(obj, IResource.class);
            if (resource != null)
                adapted.add(resource);
        }
        return adapted;
    }
}
