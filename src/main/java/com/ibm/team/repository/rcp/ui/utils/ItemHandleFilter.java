package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter to exclude one or more items from the display.
 */
public class ItemHandleFilter extends ViewerFilter {

    /**
     * Exclusion is decided by item id through sameItemId, not by object identity.
     */
    private IItemHandle[] fExcludedItemHandles;
    private ITreeContentProvider fContentProvider;

	public ItemHandleFilter(IItemHandle[] excludedItemHandles) {
		this(excludedItemHandles, (ITreeContentProvider) null);
	}
	public ItemHandleFilter(IItemHandle[] excludedItemHandles, ITreeContentProvider contentProvider) {
		this.fExcludedItemHandles = excludedItemHandles;
        fContentProvider = contentProvider;
	}
	
	/**
	 * An item is shown if it is not excluded and either has no children or has at least one child
	 * that passes this same test, applied recursively. Children that are not items always pass, so
	 * one such child keeps its parent visible.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
	    // Elements that are not items are never filtered.
	    if ((element instanceof IItemHandle) == false) {
	        return true;
	    }

	    // ...but which items are selectable?
        if (containsItem(fExcludedItemHandles, (IItemHandle)element)) {
            return false;
        }
        
        // Nope, must be an item and not excluded. But check for children.
        
        if (fContentProvider == null) {
            return true;
        }
        
        Object[] children = fContentProvider.getChildren(element);
        if (children == null || children.length == 0) {
            return true;
        }
        
        for (int i = 0 ; i < children.length; i++) {
            if (select(viewer, element, children[i])) {
                return true;
            }
        }
        
        // All children are excluded, so it effectively has no selectable
        // items as children and would be useless to display it.
        return false;
	}
	
    private boolean containsItem(IItemHandle[] items, IItemHandle item) {
        // The excluded array and its entries must be non-null.
        for (int i = 0; i < items.length; i++) {
            if (items[i].sameItemId(item)) {
                return true;
            }
        }
        return false;
    }
}
