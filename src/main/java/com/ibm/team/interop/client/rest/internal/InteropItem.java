package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * Represents a server item read or written by {@link InteropRestClient}: an {@link Item} that also
 * gives the item's name.
 */
public class InteropItem extends Item {

	private static final long serialVersionUID = 1L;

	private static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	/**
	 * Constructs an empty item
	 */
	public InteropItem() {
		super();
	}

	/**
	 * Constructs an item from a {@link JSONObject}, such as a handle or a server response
	 * 
	 * @param other
	 */
	public InteropItem(JSONObject other) {
		super(other);
	}

	/**
	 * Returns the item's name, or <code>null</code> if it has none
	 */
	public String getName() {
		return (String) get(NAME_PROPERTY);
	}
}
