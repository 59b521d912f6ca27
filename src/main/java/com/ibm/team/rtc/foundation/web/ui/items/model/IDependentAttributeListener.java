/*
 * Attribute dependent notified with an item's old and new values on change.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

public interface IDependentAttributeListener extends IAttributeDependent {
	
	public void onChange(Item item, Profile profile, EventItem oldValue, EventItem newValue);
	
}
