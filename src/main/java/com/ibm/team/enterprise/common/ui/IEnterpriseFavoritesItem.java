package com.ibm.team.enterprise.common.ui;

import com.ibm.team.repository.common.IItem;

/**
 * When adding items to the IEnterprise Favorites View this
 * the item to be added must implement this interface.
 */
public interface IEnterpriseFavoritesItem {

	/**
	 * The repository item this favorite refers to. The string getters describe it.
	 */
	IItem getItem();

	String getItemDescription();

	String getItemName();

	String getItemReferenceType();

}
