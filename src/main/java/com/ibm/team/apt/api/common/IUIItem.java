package com.ibm.team.apt.api.common;

public interface IUIItem {

	public String getItemId();

	public ItemType getItemType();	

	/**
	 * Optional third part of a UIItemHandle value. State handles carry it; item handles leave it
	 * null.
	 */
	public String getStateId();

	public boolean isNew();

	public boolean isArchived();
	
	/** Possibly a slow call, e.g. for work items, hence should be cached. **/
	public String getLabel();
	
	/**
	 * Returns a (cached) uri of an icon to be used for this item.
	 *  
	 * @return
	 */
	public String getIconUri();

}
