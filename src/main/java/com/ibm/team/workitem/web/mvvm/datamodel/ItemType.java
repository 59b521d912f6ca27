package com.ibm.team.workitem.web.mvvm.datamodel;

import com.ibm.jdojo.lang.annotations.Inline;

/**
 * Represents a type of a model element.
 */
public class ItemType {

	/**
	 * Create a new identifier for a model element type.
	 * 
	 * @param id
	 *            the ID string.
	 */
	@Inline("${id}")
	public ItemType(String id) {
	}

	/**
	 * The instance is the type id string itself, so this returns it unchanged.
	 */
	@Inline("#{expression}")
	public native String getIdentifier();

}
