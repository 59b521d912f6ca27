package com.ibm.team.repository.rcp.ui.internal.menus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Does the same job as the menu viewer, but for an SWT ToolBar. It keeps a map from each action to
 * its ToolItem. update() walks the sorted visible entries: it keeps an item that already holds the
 * action at the current position, refreshes it if dirty, and otherwise disposes any old item for
 * that action and creates a new one at that index.
 */
public class ToolbarViewer extends AbstractMenuViewer {
	
	private static final String DIRTY = "dirty"; //$NON-NLS-1$
	
	static final String DISABLED_IMAGE_DESCRIPTOR = "disabled_image_descriptor"; //$NON-NLS-1$
	static final String IMAGE_DESCRIPTOR = "image_descriptor"; //$NON-NLS-1$
	static final String HOVER_IMAGE_DESCRIPTOR = "hot_image"; //$NON-NLS-1$
	
	private ToolBar theMenu; // reference
	
	/**
	 * Contains only actions that currently own a live tool item; unmap removes the entry before
	 * disposing.
	 */
	private HashMap mapActionsOntoToolItems = new HashMap(); // [IActionExt ->
																// ToolItem]
	
	public ToolbarViewer(ToolBar theMenu, IMenuExt entries) {
		super(theMenu, entries);
		this.theMenu = theMenu;
	}

	/**
	 * Flags the action's tool item for refresh on the next update(); does nothing when the action
	 * has no item.
	 */
	protected void dirty(IActionExt ext) {
		ToolItem item = (ToolItem)mapActionsOntoToolItems.get(ext);
		if (item != null) {
			setDirty(item);
		}
	}
	
	/**
	 * Disposes the action's item before the base class drops the entry.
	 */
	protected void removeEntry(IActionExt ext) {
		unmap(ext);
		
		super.removeEntry(ext);
	}

	/**
	 * Resets the item's look through ActionUtil with a null action, then disposes it.
	 */
	private void unmap(IActionExt ext) {
		ToolItem item = (ToolItem)mapActionsOntoToolItems.get(ext);
		if (item != null) {
			mapActionsOntoToolItems.remove(ext);
			ActionUtil.updateAction(item, getResources(), null);
			item.dispose();
		}
	}
	
	protected void update() {
		ToolItem[] toolItems = theMenu.getItems();
		int itemIndex = 0;
		List actions = getSortedEntries();
		Iterator iter = actions.iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt)iter.next();
			if (!next.isVisible()) {
				unmap(next);
				continue;
			}
			// The bound comes from the item array taken at the start, so positions beyond the
			// original count always go to recreation.
			if (itemIndex < toolItems.length) {
				ToolItem item = theMenu.getItem(itemIndex);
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
			// Removes any item for this action at another position before creating one at
			// itemIndex.
			unmap(next);
			ToolItem item = ActionUtil.createItem(theMenu, getResources(), itemIndex, next);
			// A null result leaves itemIndex unchanged, so the next entry reuses this slot.
			if (item != null) {
				item.setData(next);
				mapActionsOntoToolItems.put(next, item);
				itemIndex++;
			}
		}
	}

	private void setDirty(ToolItem temp) {
		temp.setData(DIRTY, DIRTY);
	} 

	private void clearDirty(ToolItem temp) {
		temp.setData(DIRTY, null);
	} 
	
	/**
	 * Reference comparison works because setDirty stores this same constant.
	 */
	private boolean isDirty(ToolItem temp) {
		if (temp.getData(DIRTY) == DIRTY)
			return true;
		return false;
	}

	/**
	 * Refreshing happens only while the toolbar is visible.
	 */
	protected boolean isUpdating() {
		return theMenu.isVisible();
	}
	
}
