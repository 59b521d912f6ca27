/*
 * Supplies a flat list to a JFace tree viewer whose input is an ItemTypeInputAnchor. The anchor's
 * children are the items given to the constructor, or a single not-found message string when that
 * list is empty.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ItemTypeContentProvider implements ITreeContentProvider {

    private static final Object[] EMPTY_ARRAY = new Object[0];
    private static final String[] NO_ITEMS_FOUND = new String[] { Messages.ItemTypeContentProvider_NotFound };
    private final List<?> itemList;

    public ItemTypeContentProvider(List<?> itemList) {
        this.itemList = itemList;
    }

    public void dispose() {
    }

    public final void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public final Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ItemTypeInputAnchor) {
            // An empty list yields one String element, so the viewer shows a message row instead
            // of nothing.
            if (itemList.size() > 0) {
                return itemList.toArray(new Object[itemList.size()]);
            } else {
                return NO_ITEMS_FOUND;
            }
        }
        // Any other parent, including the items themselves, has no children.
        return EMPTY_ARRAY;
    }

    public final Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public final Object getParent(Object element) {
        return null;
    }

    public boolean hasChildren(Object element) {
        return false;
    }
}
