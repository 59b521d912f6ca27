/*
 * Gives a flat list in which the item list fixed at construction is shown as the children of an
 * ItemTypeInputAnchor input; no element has children or a parent.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider that gives the root element.
 */
public class ItemTypeContentProvider implements ITreeContentProvider  {
	private static final Object[] EMPTY_ARRAY = new Object[0];
	private static final String[] NO_ITEMS_FOUND = new String[] {Messages.ItemTypeContentProvider_NotFound};

	private final List<?> itemList;

	/**
	 * The list is kept by reference, so getChildren reads its current contents each time. A null
	 * list makes getChildren throw when given an anchor.
	 */
	public ItemTypeContentProvider(List<?> itemList) {
		this.itemList = itemList;
	}

	public void dispose() {
		// Do nothing
	}

	public final void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//Do nothing
	}

	public final Object[] getChildren(Object parentElement) {
		// An empty list yields the single not-found message string, which ItemTypeLabelProvider
		// shows as plain text. Any input that is not an ItemTypeInputAnchor shows nothing.
		if (parentElement instanceof ItemTypeInputAnchor) { 
			if(itemList.size() > 0)
				return itemList.toArray(new Object[itemList.size()]);
			else
				return NO_ITEMS_FOUND;
		}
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
