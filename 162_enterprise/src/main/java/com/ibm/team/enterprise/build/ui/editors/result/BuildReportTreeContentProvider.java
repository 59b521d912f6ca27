/*
 * Feeds the build report tree viewer from an array of report nodes. Branch nodes supply their
 * child lists, and each node reports its own parent. The content provider holds the viewer so that
 * it can clear the selection when a new node array becomes the input.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeLeafNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.IBuildReportNode;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * This is the content provider for the build report tree.
 */
public class BuildReportTreeContentProvider implements ITreeContentProvider {

    /**
     * Set to null by dispose, so inputChanged must not run after dispose.
     */
    private TreeViewer fTreeView = null;

    public BuildReportTreeContentProvider(TreeViewer treeView) {
        super();
        fTreeView = treeView;
    }

    public void dispose() {
        fTreeView = null;
    }

    public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
        if (newInput != null) {
            // The selection is cleared only when the new input is a BuildReportTreeNode array. A
            // null input, or any other input, leaves the selection as it is.
            if (newInput instanceof BuildReportTreeNode[]) {
                // Clear the selection
                fTreeView.setSelection(new StructuredSelection());
            }
        }
    }

    public Object[] getElements(Object inputElement) {
        // The input must be an IBuildReportNode array. Any other type fails this cast with a
        // ClassCastException.
        return (IBuildReportNode[]) inputElement;
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof BuildReportTreeNode) {
            BuildReportTreeNode node = (BuildReportTreeNode) parentElement;
            List<IBuildReportNode> children = node.getChildren();
            // A branch with an empty child list returns null, not an empty array. Non-branch
            // elements also return null.
            if (children.size() == 0)
                return null;
            else
                return children.toArray();
        }

        return null;
    }

    public Object getParent(Object element) {
        Object result = null;

        if (element instanceof IBuildReportNode) {
            result = ((IBuildReportNode) element).getParentNode();
        }

        return result;
    }

    /**
     * Leaf nodes and branches with no children answer false. A branch with children answers true,
     * and so does any other element type.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof BuildReportTreeLeafNode) {
            return false;
        } else if (element instanceof BuildReportTreeNode) {
            BuildReportTreeNode node = (BuildReportTreeNode) element;
            List<IBuildReportNode> children = node.getChildren();
            if (children.size() == 0)
                return false;
        }

        return true;
    }
}
