/*
 * Acts as the drag source for the structural changes tree, passing the dragged items through the
 * shared LocalSelectionTransfer. When a drag starts, the selected tree nodes are turned into their
 * wrapped items and stored in the transfer. dragSetData hands that selection to the drop, and
 * dragFinished clears it.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPortSourceNode;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class StructuralChangesDragTargetAdapter implements DragSourceListener {
    
    private SimpleTreeViewer viewer;

    public StructuralChangesDragTargetAdapter(SimpleTreeViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // The transfer selection is shared, so it is cleared after every drag to avoid leaving
        // stale items behind.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }
    
    @Override
    public void dragSetData(DragSourceEvent event) {
        // Data is supplied only for the local selection type; other requested types get nothing.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
            event.data = LocalSelectionTransfer.getTransfer().getSelection();
        }
    }
    
    @Override
    public void dragStart(DragSourceEvent event) {
        ISelectionProvider provider = viewer.getSelectionProvider();
        ISelection selection = provider.getSelection();
        
        // If the selection provider reports nothing, the viewer's own selection is used instead.
        if (selection.isEmpty())selection = viewer.getSelection();
        
        if (selection.isEmpty()) {
            // With nothing selected the drag is cancelled.
            event.doit = false;
            return;
        }
        
        ArrayList<Object> combinedSelection = new ArrayList<Object>();
        // The cast assumes the selection is structured; any other kind would throw here.
        IStructuredSelection s = (IStructuredSelection) selection;
        
        // Each recognised node contributes its wrapper, and a link wrapper contributes its item.
        // Objects of any other type are dropped, so a selection of only unrecognised objects still
        // starts a drag with an empty selection.
        for ( Iterator iterator = s.toList().iterator(); iterator.hasNext();) {
            Object next = iterator.next();
            
            if (next instanceof StructuralChangesChangeSetNode) {
                StructuralChangesChangeSetNode node = (StructuralChangesChangeSetNode) next;
                combinedSelection.add(node.getWrapper());
            }
            if (next instanceof StructuralChangesPortSourceNode) {
                StructuralChangesPortSourceNode node = (StructuralChangesPortSourceNode) next;
                combinedSelection.add(node.getWrapper());
            }
            if (next instanceof ChangeSetLinkWrapper) {
                ChangeSetLinkWrapper node = (ChangeSetLinkWrapper) next;
                combinedSelection.add(node.getItem());
            }
            if (next instanceof StructuralChangesBaselineNode) {
                StructuralChangesBaselineNode node = (StructuralChangesBaselineNode) next;
                combinedSelection.add(node.getWrapper());
            }
        }
        
        // Drop targets receive the wrappers and items collected above, not the tree nodes.
        LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(combinedSelection.toArray()));
    }

}
