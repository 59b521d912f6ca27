/*
 * Feeds a JFace tree viewer a two-level tree: an array of ResolvedInputRootNode objects is the
 * input, each root's ResolvedInputNode list gives its children, and those children are leaves.
 * When the input changes to such an array, the first root is selected, or the selection is cleared
 * if the array is empty.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ResovledInputsTreeContentProvider implements ITreeContentProvider {

    private TreeViewer fTreeView = null;
    
    public ResovledInputsTreeContentProvider(TreeViewer treeView) {
        this.fTreeView = treeView;
    }
    
    
    public void dispose() {
        this.fTreeView = null;
    }

    /**
     * The viewer argument is not used. Selection goes through the TreeViewer given to the
     * constructor, so this must run before dispose clears that field.
     */
    public void inputChanged(Viewer viewer, Object oldObj, Object newObj) {
        if (newObj != null && newObj instanceof ResolvedInputRootNode[]) {
            ResolvedInputRootNode[] roots = (ResolvedInputRootNode[])newObj;
            if (roots.length > 0) this.fTreeView.setSelection(new StructuredSelection(roots[0]));
            else this.fTreeView.setSelection(new StructuredSelection());
        }
    }

    public Object[] getElements(Object parent) {
        return (ResolvedInputRootNode[])parent;
    }

    public Object[] getChildren(Object parent) {
        if (parent instanceof ResolvedInputRootNode) {
            ResolvedInputRootNode node = (ResolvedInputRootNode)parent;
            List<ResolvedInputNode> children = node.getChildren();
            // An empty child list is reported as null rather than as an empty array.
            if (children.size() == 0) return null;
            else return children.toArray();
        } else {
            return null;
        }
    }

    public Object getParent(Object element) {
        Object result = null;
        // Only leaves report a parent; roots and any other element give null.
        if (element instanceof ResolvedInputNode) {
            ResolvedInputNode node = (ResolvedInputNode)element;
            result = node.getParentNode();
        }
        return result;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof ResolvedInputNode) {
            return false;
        }
        if (element instanceof ResolvedInputRootNode) {
            ResolvedInputRootNode node = (ResolvedInputRootNode)element;
            List<ResolvedInputNode> children = node.getChildren();
            if (children.size() == 0) return false;
            else return true;
        }
        // Elements of any other type are treated as expandable.
        return true;
    }
    
    

}
