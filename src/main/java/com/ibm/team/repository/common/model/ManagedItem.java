package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IManagedItem;

/**
 * An item whose states the repository manages.
 */
public interface ManagedItem extends Item, ManagedItemHandle, IManagedItem {
	/**
	 * Sets the properties derived from the others, before the item is saved.
	 */
	void fixDerivedProperties();

}
