/*
 * Feeds a JFace tree viewer from a collection input. The collection's entries become the root
 * rows, PackagingBuildOptionsTreeNode rows expand into their IPackagingBuildOptions children, and
 * those children are leaves.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PackagingBuildOptionsContentProvider implements ITreeContentProvider {

    private Object[] options;

    public void dispose() {
        return;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Only a Collection input replaces the cached roots; any other input keeps the array from
        // the previous call.
        if (newInput instanceof Collection<?>) {
            options = ((Collection<?>) newInput).toArray();
        }
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof PackagingBuildOptionsTreeNode) {
            return ((PackagingBuildOptionsTreeNode) parentElement).getChildren().toArray();
        }
        return null;
    }

    public Object[] getElements(Object inputElement) {
        // The argument is ignored; until a Collection input arrives, the tree is empty.
        return options == null ? new Object[0] : options;
    }

    public Object getParent(Object element) {
        if (element instanceof PackagingBuildOptionsTreeNode) {
            return ((PackagingBuildOptionsTreeNode) element).getParent();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof PackagingBuildOptionsTreeNode) {
            return !((PackagingBuildOptionsTreeNode) element).getChildren().isEmpty();
        }
        return false;
    }
}
