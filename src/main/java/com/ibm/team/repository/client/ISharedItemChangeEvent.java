package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItem;

/**
 * The change of one shared item of an {@link IItemManager}: its state before and after.
 */
public interface ISharedItemChangeEvent {
	public IItemManager getItemManager();

	public IItem getSharedItem();

	public IItem getBeforeState();

	public IItem getAfterState();
}
