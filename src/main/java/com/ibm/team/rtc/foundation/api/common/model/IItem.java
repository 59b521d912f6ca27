package com.ibm.team.rtc.foundation.api.common.model;

/**
 * Base interface of all JFS server object items. Note
 * that in most cases the actual object may not have
 * all data loaded. 
 */
public interface IItem extends IItemHandle {

	/**
	 * @return An appropriate label for the item, basically the label
	 * you would show the user if the item was in a ui list.
	 */
	String getLabel();

	/**
	 * Icon for showing next to getLabel(). Unlike getLocation() and getUrl(), no null return is
	 * documented here, so callers should not assume either way.
	 */
	String getIconUrl();

	/**
	 * Gets the item's location. 
	 * This may be a logical or resolved location depending on item state.
	 * Would be internal to this module normally. 
	 * @return Item's location. May be null.
	 */
	Location getLocation();

	/**
	 * @return A url for the item, if it has one, that would be a valid
	 * jfs uri. Can be null. Should be a non-resolved logical url, useable in dojo.io.bind.
	 */
	String getUrl();

	/**
	 * @return True if the item is a new item not yet persisted, false otherwise.
	 */
	boolean isNew();

	/**
	 * @return true if the item is a null item. False otherwise. For normally
	 * loaded non-null items, this method should be overriden to return false. 
	 */
	boolean isNull();

}
