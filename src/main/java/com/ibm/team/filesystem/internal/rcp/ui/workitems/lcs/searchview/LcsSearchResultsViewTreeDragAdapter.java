/*
 * Drag source for the search results tree viewer, built on JFace's LocalSelectionTransfer. On drag
 * start it stores the viewer's current structured selection in the shared transfer, hands that
 * same selection out when drag data is requested, and clears it when the drag ends. A drop target
 * inside the same workbench therefore reads the dragged elements straight from the transfer.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class LcsSearchResultsViewTreeDragAdapter extends DragSourceAdapter {

    /**
     * The tree whose selection is dragged; the adapter reads its selection but never changes it.
     */
    private TreeViewer fViewer;

    public LcsSearchResultsViewTreeDragAdapter(TreeViewer viewer) {
        fViewer = viewer;
    }

    /**
     * @{inheritDoc from DragSourceAdapter
     */
    public void dragStart(DragSourceEvent event) {
        ISelection selection = fViewer.getSelection();
        // For a selection that is not structured the method returns without setting doit to false,
        // so the drag is not cancelled and the transfer keeps whatever it held.
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        // An empty selection cancels the drag outright.
        if (selection.isEmpty()) {
            event.doit = false;
            return;
        }
        IStructuredSelection s = (IStructuredSelection) selection;
        Object[] elements = s.toArray();
        // dragPermitted is the single hook that decides whether the selected elements may be
        // dragged.
        if (!dragPermitted(elements)) {
            event.doit = false;
            return;
        }
        // Stored at drag start so dragSetData can return the same selection later.
        LocalSelectionTransfer.getTransfer().setSelection(selection);
    }
    
    /**
     * @{inheritDoc from DragSourceAdapter
     */
    public void dragSetData(DragSourceEvent event) {
        // Data is supplied only when the requested type is the local selection transfer type; any
        // other type leaves event.data unset.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
            event.data = LocalSelectionTransfer.getTransfer().getSelection();  
        }
    }

    /**
     * @{inheritDoc from DragSourceAdapter
     */
    public void dragFinished(DragSourceEvent event) {
        // Clears the shared transfer whether the drop succeeded or not, so the selection is not
        // held after the drag ends.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }
    
    // All selected elements may currently be dragged.
    boolean dragPermitted(Object[] elements) {
        return true;
    }

}
