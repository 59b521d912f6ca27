package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.common.IItem;

/**
 * The change of one shared item of an item manager, as the manager tells its shared item change
 * listeners: the shared item, and its state before and after the change. The before state is null
 * when the item was not known before; the after state is null when the item was deleted.
 */
public class SharedItemChangeEvent implements ISharedItemChangeEvent {

	private final IItemManager itemManager;

	private final IItem sharedItem;

	private final IItem beforeState;

	private final IItem afterState;

	public SharedItemChangeEvent(IItemManager itemManager, IItem sharedItem, IItem beforeState, IItem afterState) {
		this.itemManager = itemManager;
		this.sharedItem = sharedItem;
		this.beforeState = beforeState;
		this.afterState = afterState;
	}

	public IItemManager getItemManager() {
		return itemManager;
	}

	public IItem getSharedItem() {
		return sharedItem;
	}

	public IItem getBeforeState() {
		return beforeState;
	}

	public IItem getAfterState() {
		return afterState;
	}

	public String toString() {
		return "SharedItemChangeEvent[" + sharedItem + ": " + beforeState + " -> " + afterState + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
