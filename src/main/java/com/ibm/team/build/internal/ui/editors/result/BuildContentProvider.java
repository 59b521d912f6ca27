package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the build result trees: the input is the root {@link IBuildTreeNode}, whose children
 * are the top-level elements; each node gives its own children and parent.
 */
public class BuildContentProvider implements ITreeContentProvider {

    private static final Object[] NO_CHILDREN = new Object[0];

    /**
     * The children of the input (the root node), through {@link #getChildren(Object)}, so that a
     * subclass that fetches children another way serves the top level the same way.
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IBuildTreeNode) {
            Object[] children = ((IBuildTreeNode) parentElement).getChildren();
            if (children != null) {
                return children;
            }
        }
        return NO_CHILDREN;
    }

    public Object getParent(Object element) {
        if (element instanceof IBuildTreeNode) {
            return ((IBuildTreeNode) element).getParentNode();
        }
        return null;
    }

    /**
     * A deferred node answers for itself, without its children being fetched; any other node has
     * children when it holds some.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof IDeferredBuildTreeNode) {
            return ((IDeferredBuildTreeNode) element).hasChildren();
        }
        return getChildren(element).length > 0;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }
}
