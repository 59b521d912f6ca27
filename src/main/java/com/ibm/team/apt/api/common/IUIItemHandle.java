/*
 * A lightweight reference to a UI item by type, id, optional state and string form.
 */
package com.ibm.team.apt.api.common;

public interface IUIItemHandle<T extends IUIItem> {
	
	public ItemType getType();
	
	public String getItemId();
	
	public String getStateId();

	public String getHandleValue();

}
