/*
 * Read access to an item's attribute values by name.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

public interface IReadOnlyItem {

	public <V> V getAttributeValue(String name);
	
}
