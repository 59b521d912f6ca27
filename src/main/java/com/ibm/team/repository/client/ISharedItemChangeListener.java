package com.ibm.team.repository.client;

import java.util.List;

/**
 * Told of changes of the shared items that an {@link IItemManager} holds.
 */
public interface ISharedItemChangeListener {
	public void itemsChanged(List events);
}
