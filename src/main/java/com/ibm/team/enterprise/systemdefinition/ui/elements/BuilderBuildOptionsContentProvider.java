/*
 * Feeds a JFace tree viewer: inputChanged copies a Collection input into an array that is returned
 * as the top-level rows, and only BuilderBuildOptionsTreeNode elements report a parent or
 * children, so every other element is shown as a leaf.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BuilderBuildOptionsContentProvider implements ITreeContentProvider {
    
    /**
     * Top-level rows from the last Collection input; null until one arrives.
     */
    private Object[] options;

    public void dispose() {
    	// Nothing to dispose
    }

    public Object[] getChildren(Object parentElement) {
    	if (parentElement instanceof BuilderBuildOptionsTreeNode) {
    		return ((IImporterBuildOptionsTreeNode)parentElement).getChildren().toArray();
    	} else {
    		return null;
    	}
    }

    public Object[] getElements(Object inputElement) {
        // Before any Collection input arrives, the viewer gets an empty array and shows no rows.
        return options == null ? new Object[] { } : options;
    }
    
    public Object getParent(Object element) {
    	if (element instanceof BuilderBuildOptionsTreeNode) {
    		return ((IImporterBuildOptionsTreeNode)element).getParent();
    	} else {
    		return null;
    	}
    }

    public boolean hasChildren(Object element) {
    	if (element instanceof BuilderBuildOptionsTreeNode) {
    		return !((IImporterBuildOptionsTreeNode)element).getChildren().isEmpty();
    	} else {
    		return false;
    	}
    }
    
    @SuppressWarnings("unchecked")
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	// Other input, including null, keeps the earlier array.
    	if (newInput instanceof Collection) {
    		options = ((Collection<Object>)newInput).toArray();
    	}
    }
}
