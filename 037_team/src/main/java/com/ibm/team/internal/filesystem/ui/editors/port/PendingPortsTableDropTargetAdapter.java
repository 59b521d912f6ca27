package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Accepts pending port nodes dropped onto another pending port row and hands them to the control,
 * which moves them relative to that row.
 */
public class PendingPortsTableDropTargetAdapter extends DropTargetAdapter {

    private PendingPortsControl fPendingPortsControl;

    public PendingPortsTableDropTargetAdapter(PendingPortsControl pendingPortsControl) {
        Assert.isNotNull(pendingPortsControl);
        fPendingPortsControl = pendingPortsControl;
    }

    public void dragOver(DropTargetEvent event) {
        // Starts from DROP_NONE so that every early return rejects the drop. Only the complete
        // check below sets DROP_MOVE.
        event.detail = DND.DROP_NONE;

        // Check if valid transfer type
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
            return;
        }

        // Check if valid selection:
        // first, is it a structured selection?
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        // second, does it contain at least one element
        IStructuredSelection ss = (IStructuredSelection) selection;
        if (ss.size() > 0) {

            // third, is is valid to move these above the drop target?
            boolean allValid = true;

            PendingPortNode pendingPortDropNode = null;
            Object dropTarget = event.item;
            if (dropTarget instanceof TableItem) {
                TableItem dropTargetTableItem = (TableItem) dropTarget;
                Object dropTargetNode = dropTargetTableItem.getData();

                // fourth, is the drop target a PendingPortNode?
                if (dropTargetNode instanceof PendingPortNode) {
                    pendingPortDropNode = (PendingPortNode) dropTargetNode;
                }
            }

            if (pendingPortDropNode != null) {
                for (Object element : ss.toArray()) {
                    if (element instanceof PendingPortNode) {
                        PendingPortNode toMove = (PendingPortNode) element;
                        // A node with the same source id as the target is rejected. This also
                        // rejects dropping a node onto itself.
                        if (toMove.getPortSource().getSourceId().equals(pendingPortDropNode.getPortSource().getSourceId())) {
                            allValid = false;
                            break;
                        }
                    } else {
                        // A single element that is not a pending port rejects the whole drop.
                        allValid = false;
                        break;
                    }
                }
            } else {
                // Not valid if the drop target is not a pending port
                allValid = false;
            }

            if (allValid) {
                event.detail = DND.DROP_MOVE;
            }
        }
    }

    public void drop(DropTargetEvent event) {
        // Check if valid transfer type
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
            return;
        }

        // Check if valid selection:
        // first, is it a structured selection?
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        // second, filter out all non PendingPortNode
        IStructuredSelection ss = (IStructuredSelection) selection;
        List<PendingPortNode> toMove = new ArrayList<PendingPortNode>(ss.size());
        for (Object object : ss.toList()) {
            if (object instanceof PendingPortNode) {
                toMove.add((PendingPortNode) object);
            }
        }

        // Run move operation
        if (toMove.size() > 0) {
            Object dropTarget = event.item;
            if (dropTarget instanceof TableItem) {
                TableItem dropTargetTableItem = (TableItem) dropTarget;
                Object dropTargetNode = dropTargetTableItem.getData();

                // third, is the drop target a pending port?
                if (dropTargetNode instanceof PendingPortNode) {
                    // The target is the row under the cursor, and toMove keeps the selection's
                    // order.
                    fPendingPortsControl.movePendingPorts(toMove, (PendingPortNode) dropTargetNode);
                }
            }
        }
    }
}
