/*
 * Extends an item handle with a getter for the item's URL string.
 */
package com.ibm.team.workitem.web.model;

public interface IItem extends IItemHandle {
	public abstract String getUrl();
}
