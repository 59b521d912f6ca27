package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders rows by category first. Siblings under the same container keep their order in the
 * container's child list, and all other pairs fall back to the sorter's label comparison.
 */
public class PendingPortsTableComparator extends ViewerSorter {

    /**
     * returns a negative value if e1 before e2, a positive value if e1 after e2, or 0 if equal
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Check category difference
        int cat1 = category(e1);
        int cat2 = category(e2);
        if (cat1 != cat2) {
            return cat1 - cat2;
        }
        
        // Check same parent children ordering
        if ((e1 instanceof PendingPortNode) && (e2 instanceof PendingPortNode)) {
            PendingPortNode p1 = (PendingPortNode) e1;
            PendingPortNode p2 = (PendingPortNode) e2;
            PendingPortsContainerNode parent1 = p1.getParentNode();
            PendingPortsContainerNode parent2 = p2.getParentNode();
            if (parent1 != null && parent2 != null && parent1.equals(parent2)) {
            	int index1 = parent1.getChildPendingPorts().indexOf(p1);
            	int index2 = parent1.getChildPendingPorts().indexOf(p2);
                // For children [a, b, c], comparing b with c gives 1 - 2 = -1, so b comes first.
                return index1 - index2;
            }
        }

        // Need to compute the names
        return super.compare(viewer, e1, e2);
    }
}
