/*
 * Supplies drag data from the changes tree through the JFace LocalSelectionTransfer, following the
 * SWT drag lifecycle of dragStart, then dragSetData, then dragFinished. dragStart first cancels
 * any rename in progress on the owning view's active page. It then builds the selection, vetoes a
 * drag that has nothing selected, and stores the selection in the shared transfer. dragSetData
 * hands that stored selection to the drop side, and dragFinished clears it.
 */
package com.ibm.team.filesystem.ui.changes.views;

import java.util.ArrayList;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Implements the source drag adapter for the LocalWorkspaceChangesView.
 */
public class ChangesDragTargetAdapter extends DragSourceAdapter {

    private TreeViewer viewer;
    /**
     * Used only in dragStart: when it is a LocalWorkspaceChangesView, cancelRenameChange is called
     * on its active page before the selection is read.
     */
    private Object view;

    /**
     * Constructor.
     * @param view the view or part that appoints this adapter
     * @param viewer the tree viewer
     */
    public ChangesDragTargetAdapter(Object view, TreeViewer viewer) {
        this.view = view;
        this.viewer = viewer;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        if (view instanceof LocalWorkspaceChangesView) {
            LocalWorkspaceChangesViewPage page = ((LocalWorkspaceChangesView) view).getActiveChangesViewPage();
            page.cancelRenameChange();
        }

        // The converting provider's selection is tried first and the tree viewer's own selection
        // is the fallback; the drag is cancelled through doit = false only when both are empty.
        ISelectionProvider provider = new InternalConvertingSelectionProvider(viewer);
        ISelection selection = provider.getSelection();
        if (selection.isEmpty()) {
            selection = viewer.getSelection();
            if (selection.isEmpty()) {
                event.doit = false;
                return;
            }
        }

        ArrayList<Object> combinedSelection = new ArrayList<Object>();
        // The cast requires whichever selection was chosen to be an IStructuredSelection; any
        // other ISelection type would throw ClassCastException here.
        IStructuredSelection s = (IStructuredSelection) selection;
        combinedSelection.addAll(s.toList());
        if (!dragPermitted(combinedSelection.toArray())) {
            event.doit = false;
            return;
        }

        // provide drag data
        LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(combinedSelection.toArray()));
    }

    /**
     * Called when the drop side asks for data; only a LocalSelectionTransfer data type receives
     * the selection stored in dragStart, and other types leave event.data untouched.
     */
    @Override
    public void dragSetData(DragSourceEvent event) {
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
            event.data = LocalSelectionTransfer.getTransfer().getSelection();
        }
    }

    /**
     * Runs after every drag, whether or not it dropped, so a stale selection is not seen by a
     * later drop.
     */
    @Override
    public void dragFinished(DragSourceEvent event) {
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    private boolean dragPermitted(Object[] elements) {
        Object source = ChangesDropTargetAdapter.getActivitySource(elements);
        if (source != null) {
            return true;
        }

        ArrayList<Object> activeChanges = ChangesDropTargetAdapter.getActiveChangeSummaries(elements);
        if (!activeChanges.isEmpty()) {
            return true;
        }

        IStructuredSelection localChangeSelection = ChangesDropTargetAdapter.getLocalChanges(elements);
        if (!localChangeSelection.isEmpty()) {
            return true;
        }

        return true;
    }
}
