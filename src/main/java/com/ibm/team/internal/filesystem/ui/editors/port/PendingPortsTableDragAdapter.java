/*
 * Drag source for a table viewer that passes the viewer's current selection through the shared
 * LocalSelectionTransfer. dragStart stores the selection, dragSetData hands it out for the local
 * selection type, and dragFinished clears it.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class PendingPortsTableDragAdapter extends DragSourceAdapter {

    private TableViewer fViewer;

    public PendingPortsTableDragAdapter(TableViewer viewer) {
        Assert.isNotNull(viewer);
        fViewer = viewer;
    }

    public void dragStart(DragSourceEvent event) {
        ISelection selection= fViewer.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        // An empty selection cancels the drag; a non-structured one returns earlier without
        // cancelling and without storing anything.
        if (selection.isEmpty()) {
            event.doit= false;
            return;
        }
        IStructuredSelection s= (IStructuredSelection) selection;
        Object[] elements= s.toArray();
        if (!dragPermitted(elements)) {
            event.doit= false;
            return;
        }
        LocalSelectionTransfer.getTransfer().setSelection(selection);
    }

    public void dragSetData(DragSourceEvent event) {
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
            event.data= LocalSelectionTransfer.getTransfer().getSelection();
        }
    }

    public void dragFinished(DragSourceEvent event) {
        // Cleared so that a later drop cannot read a stale selection.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    /**
     * Returns true for every array, so in this class only an empty selection blocks a drag; it is
     * package-private and can be overridden within the package.
     */
    boolean dragPermitted(Object[] elements) {
        return true;
    }
}
