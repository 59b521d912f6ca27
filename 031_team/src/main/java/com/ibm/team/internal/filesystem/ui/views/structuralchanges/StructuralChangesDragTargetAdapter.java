/*
 * Acts as the SWT drag source for the structural changes tree, carrying dragged items through the
 * shared LocalSelectionTransfer. dragStart reads the tree selection, cancels the drag when it is
 * empty, and swaps each recognized element for the model object behind it before storing the
 * result. dragSetData then hands that stored selection to the drop side, and dragFinished clears
 * it, so dragStart must run first.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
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

    /**
     * Viewer whose selection supplies the dragged elements; only dragStart reads it.
     */
    private SimpleTreeViewer viewer;

    public StructuralChangesDragTargetAdapter(SimpleTreeViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Runs after a drop or a cancelled drag; clearing the shared transfer keeps this drag's
        // mapped objects from being seen by a later one.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Only requests for the local selection type get data; for any other transfer type
        // event.data is left unset.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
            event.data = LocalSelectionTransfer.getTransfer().getSelection();
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        ISelectionProvider provider = viewer.getSelectionProvider();
        ISelection selection = provider.getSelection();

        // The selection provider may report nothing, so the viewer's own selection is tried before
        // the drag is refused.
        if (selection.isEmpty())
            selection = viewer.getSelection();
        if (selection.isEmpty()) {
            // Setting doit to false cancels the drag, so nothing is placed in the transfer for an
            // empty tree selection.
            event.doit = false;
            return;
        }

        ArrayList<Object> combinedSelection = new ArrayList<Object>();
        IStructuredSelection s = (IStructuredSelection) selection;

        // The checks are independent ifs, and elements of none of these types add nothing; if no
        // element matches, the drag still goes ahead with an empty selection.
        for (Iterator iterator = s.toList().iterator(); iterator.hasNext();) {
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
            if (next instanceof StructuralChangesComponentNode) {
                StructuralChangesComponentNode node = (StructuralChangesComponentNode) next;
                combinedSelection.add(node.getWrapper());
            }
            if (next instanceof BaselineHierarchyWrapper) {
                BaselineHierarchyWrapper node = (BaselineHierarchyWrapper) next;
                // A baseline hierarchy contributes its baseline handle, not the wrapper itself.
                combinedSelection.add(node.getHierarchy().getBaselineHandle());
            }
        }
        // Kept in the transfer so that dragSetData can return it when SWT asks for the data.
        LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(combinedSelection.toArray()));
    }

}
