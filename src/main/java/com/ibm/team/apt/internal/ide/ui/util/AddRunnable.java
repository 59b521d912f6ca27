/*
 * Adds one element to a tree or table viewer when executed. execute chooses the tree add under a
 * parent or the table add according to the viewer's runtime type.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;

public class AddRunnable extends ViewerRunnable {

    private Object fParent;
    private Object fElement;

    public AddRunnable(AbstractTreeViewer viewer, Object parent, Object element) {
        super(viewer);
        fParent = parent;
        fElement = element;
    }

    /**
     * The table form leaves the parent null, which execute never reads for table viewers.
     */
    public AddRunnable(TableViewer viewer, Object element) {
        super(viewer);
        fElement = element;
    }

    protected void execute() {
        StructuredViewer viewer = getViewer();
        if (viewer instanceof AbstractTreeViewer) {
            Object parent = fParent;
            // A TreePath with no segments denotes the root, so the viewer's input is used as the
            // parent instead.
            if (parent instanceof TreePath && ((TreePath)parent).getSegmentCount() == 0) {
                parent = viewer.getInput();
            }
            ((AbstractTreeViewer)viewer).add(parent, fElement);
        } else if (viewer instanceof TableViewer) {
            ((TableViewer)viewer).add(fElement);
        }        
    }

}
