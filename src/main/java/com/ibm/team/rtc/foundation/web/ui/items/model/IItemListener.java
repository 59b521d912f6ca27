/*
 * Function-style callback receiving an item, a profile, and the old and new values on change.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.IJSFunction;

public interface IItemListener extends IJSFunction {
	
	public void onChange(Item item, Profile profile, EventItem oldValue, EventItem newValue);
}
