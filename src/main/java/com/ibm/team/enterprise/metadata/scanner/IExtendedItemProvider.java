package com.ibm.team.enterprise.metadata.scanner;

import com.ibm.team.repository.common.IItem;

/**
 * Provider used to supply an IItem handle to an existing content item 
 * to be used as the extended item when saving metadata.
 */
public interface IExtendedItemProvider {
	
	/**
	 * Returns the item to be used as an extended item or null if no extended
	 * item should be used.
	 * 
	 * @return an IItem to be used as the target for extended item information
	 */
	IItem getExtendedItem();

}
