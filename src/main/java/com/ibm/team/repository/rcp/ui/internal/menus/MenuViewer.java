/*
 * Shows an SWT menu whose items follow the sorted entries of an IMenuExt. The map from each action
 * to its MenuItem is the shared state. removeEntry and hidden entries drop items through unmap,
 * and dirty() marks items to be refreshed. update() walks the sorted visible entries and keeps,
 * refreshes or recreates the item at each position.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Manages a single menu
 */
public final class MenuViewer extends AbstractMenuViewer {
	
	private static final String DIRTY = "dirty"; //$NON-NLS-1$
	
	static final String IMAGE_DESCRIPTOR = "image_descriptor"; //$NON-NLS-1$
	
	private Menu theMenu; // reference
	
	/**
	 * Holds only actions that currently own a live item; unmap removes the entry before the item
	 * is disposed.
	 */
	private HashMap mapActionsOntoMenuItems = new HashMap(); // [IActionExt ->
																// MenuItem]
	
	public MenuViewer(Menu theMenu, IMenuExt entries) {
		super(theMenu, entries);
		this.theMenu = theMenu;
	}

	/**
	 * Marks the action's item so the next update() refreshes its appearance; does nothing for
	 * actions without an item.
	 */
	protected void dirty(IActionExt ext) {
		MenuItem item = (MenuItem)mapActionsOntoMenuItems.get(ext);
		if (item != null) {
			setDirty(item);
		}
	}
	
	protected void removeEntry(IActionExt ext) {
		unmap(ext);
		
		super.removeEntry(ext);
	}

	/**
	 * Clears the item's look through ActionUtil with a null action, then disposes it; a second
	 * call finds no mapping and does nothing.
	 */
	private void unmap(IActionExt ext) {
		MenuItem item = (MenuItem)mapActionsOntoMenuItems.get(ext);
		if (item != null) {
			mapActionsOntoMenuItems.remove(ext);
			ActionUtil.updateAction(item, getResources(), null);
			item.dispose();
		}
	}
	
	/**
	 * Actions are matched by identity with each item's data. For example, items [A,B] and entries
	 * [A,C,B] keep A at 0, create C at 1, then at index 2, past the original length, unmap the old
	 * B item and recreate B there.
	 */
	protected void update() {
		MenuItem[] menuItems = theMenu.getItems();
		int itemIndex = 0;
		List actions = getSortedEntries();
		Iterator iter = actions.iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt)iter.next();
			if (!next.isVisible()) {
				unmap(next);
				continue;
			}
			if (itemIndex < menuItems.length) {
				MenuItem item = theMenu.getItem(itemIndex);
				IActionExt action = (IActionExt)item.getData();
				if (action == next) {
					if (isDirty(item)) {
						clearDirty(item);
						ActionUtil.updateAction(item, getResources(), next);
					}
					itemIndex++;
					continue;
				}
			}
			unmap(next);
			MenuItem item = ActionUtil.createItem(theMenu, getResources(), itemIndex, next);
			// createItem may return null; the index then stays put, so the next entry takes this
			// slot.
			if (item != null) {
				item.setData(next);
				mapActionsOntoMenuItems.put(next, item);
				itemIndex++;
			}
		}
	}

	private void setDirty(MenuItem temp) {
		temp.setData(DIRTY, DIRTY);
	} 

	private void clearDirty(MenuItem temp) {
		temp.setData(DIRTY, null);
	} 
	
	/**
	 * Compares by reference with the same constant that setDirty stores.
	 */
	private boolean isDirty(MenuItem temp) {
		if (temp.getData(DIRTY) == DIRTY)
			return true;
		return false;
	}

	/**
	 * Updates run only while the menu is visible.
	 */
	protected boolean isUpdating() {
		return theMenu.isVisible();
	}
	
}
