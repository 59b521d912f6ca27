package com.ibm.team.build.internal.ui;

import com.ibm.team.repository.common.IItem;

/**
 * An item that can be listed as a favorite. The name and description are what the favorites
 * preference page shows, and getItem gives the underlying repository item.
 */
public interface IBuildFavoriteItem {

	/**
	 * Get the name of the item to be displayed in the favorites preference page
	 * 
	 * @return the item name
	 */
	public String getItemName();

	/**
	 * Get the item's reference type.
	 * 
	 * @return the item's reference type
	 */
	public String getItemReferenceType();
	
	/**
	 * Get the item description to be displayed in the favorites preference page
	 * 
	 * @return the item description
	 */
	public String getItemDescription();

	/**
	 * Get the item for which the favorite is defined
	 * 
	 * @return the item
	 */
	public IItem getItem();
}
