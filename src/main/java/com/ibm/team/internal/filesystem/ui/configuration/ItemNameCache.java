package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.repository.common.UUID;

import java.util.HashMap;

/**
 * A cache to hold items to names, if these items need to be rendered.  Items are not 
 * refcounted or timestamped, so callers will need to remove their items at the point where they
 * are confident that the items are no longer required
 */
public class ItemNameCache {
	/**
	 * Maps UUID to name with no eviction. A null name may be stored, and get returns it the same
	 * as a missing entry.
	 */
	private HashMap itemMap = new HashMap();
	
	/**
	 * Places a mapping from item to name in the cache.  The name is not copied, so if it is modified
	 * the cached name will also change, which is generally not a good idea.
	 * 
	 * @param item
	 * @param name
	 */
	public void put(UUID item, String name){
		itemMap.put(item, name);
	}
	
	
	/**
	 * Gets the name of the item that is referenced by 'handle'
	 * @param handle
	 * @return the name of the item. This may be null
	 */
	public String get(UUID handle){
		return (String)itemMap.get(handle);
	}
	
	/**
	 * Removes the item from the cache. Does nothing if the item isn't already in the cache
	 * @param handle
	 */
	public void remove(UUID handle){
		itemMap.remove(handle);
	}
	
	
	
}
