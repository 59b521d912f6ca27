/*
 * Keeps one Item per handle value and creates it on first lookup, as an OslcItem when the handle's
 * type is OslcItem.TYPE, so every lookup of a handle yields the same instance.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class ItemStore extends DojoObject {
	private final JSMap<Item> fItems = new JSMap<Item>();
	private final ItemDirector fItemDirector;
	private final EventBus fEventMeister;
	
	public ItemStore(EventBus eventMeister, ItemDirector itemDirector) {
		fEventMeister = eventMeister;
		fItemDirector = itemDirector;
	}

	public Item getItem(Handle handle) {
		Item result = fItems.get(handle.getHandleValue());
		if (result == null) {
			if(OslcItem.TYPE.equals(handle.getItemType())) {
				result = new OslcItem(fEventMeister, fItemDirector, handle);
				
			} else {
				result = new Item(fEventMeister, fItemDirector, handle);	
			}
			fItems.put(handle.getHandleValue(), result);
		}
		return result;
	}
	
	
}
