/*
 * Expands the selected elements in the active part's tree viewer, calling
 * setExpandedState(element, true) for each selected element.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExpandChildrenHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
        IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);

        ISelectionProvider selectionProvider = part.getSite().getSelectionProvider();
        // Nothing is expanded, and null is still returned, when the part's selection provider is
        // not an AbstractTreeViewer or the current selection is not structured.
        if (selectionProvider instanceof AbstractTreeViewer && selection instanceof IStructuredSelection) {
            AbstractTreeViewer view = (AbstractTreeViewer) selectionProvider;
            for (Object e : ((IStructuredSelection) selection).toArray()) {
                view.setExpandedState(e, true);
            }
        }
        return null;
    }
}
