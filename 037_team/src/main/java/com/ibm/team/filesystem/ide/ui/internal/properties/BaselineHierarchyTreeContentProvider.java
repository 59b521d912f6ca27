/*
 * Supplies a JFace tree viewer with a baseline hierarchy. The input's configuration wrapper is the
 * only root, and each BaselineWrapper's hierarchy data gives its children and its parent. Nothing
 * is cached, so every call reads the wrapper's current hierarchy data, and inputChanged and
 * dispose have no work to do.
 */
package com.ibm.team.filesystem.ide.ui.internal.properties;

import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BaselineHierarchyTreeContentProvider implements ITreeContentProvider {

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }

    @Override
    public Object[] getChildren(Object element) {
        // Elements that are not BaselineWrappers, and wrappers without hierarchy data, get an
        // empty array rather than null.
        if (element instanceof BaselineWrapper) {
            BaselineWrapper baselineWrapper = (BaselineWrapper) element;
            BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
            if (hierarchyData != null) {
                return hierarchyData.getChildren().toArray();
            }
        }
        return new Object[] {};
    }

    public Object[] getElements(Object inputElement) {
        // Only a HierarchyData input produces a root. Any other input, including null, fails the
        // instanceof test and leaves the tree empty.
        if (inputElement instanceof HierarchyData) {
            HierarchyData hidata = (HierarchyData) inputElement;

            // The tree has a single top-level item, the configuration wrapper, and the rest of the
            // tree is reached through getChildren.
            return new Object[] { hidata.getConfigurationWrapper() };
        }
        return new Object[] {};
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof BaselineWrapper) {
            BaselineWrapper baselineWrapper = (BaselineWrapper) element;
            BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
            // Without hierarchy data the children are unknown, so assume there are some
            if (hierarchyData != null && hierarchyData.getChildren().isEmpty()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public Object getParent(Object element) {
        // Returns null for non-baseline elements and for wrappers without hierarchy data;
        // otherwise it returns the parent recorded in the hierarchy data.
        if (element instanceof BaselineWrapper) {
            BaselineWrapper baselineWrapper = (BaselineWrapper) element;
            BaselineHierarchyData hierarchyData = baselineWrapper.getHierarchyData();
            if (hierarchyData != null) {
                return ((BaselineWrapper) element).getHierarchyData().getParent();
            }
        }
        return null;
    }

}
