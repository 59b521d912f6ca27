package com.ibm.team.workitem.web.mvvm.datamodel.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.mvvm.datamodel.ImageIdentifier;
import com.ibm.team.workitem.web.mvvm.datamodel.ItemIdentifier;
import com.ibm.team.workitem.web.mvvm.datamodel.ItemType;

/**
 * A straight-forward representation of a model element. Supports only the most basic informations without any relationship to
 * other items.
 */
public class ItemElement extends DojoObject {

	/**
	 * Each field is set once in the constructor and never changes afterwards. Values are stored
	 * exactly as given, with no null checks.
	 */
	private final String _name;
	private final ItemIdentifier _identifier;
	private final ItemType _type;

	private final ImageIdentifier _icon;
	private final boolean _isArchived;

	/**
	 * Use the constructor to create a set of very basic informations about a model element.
	 */
	public ItemElement(ItemIdentifier itemId, ItemType itemType, String name, boolean isArchived, ImageIdentifier icon) {
		_name = name;
		_identifier = itemId;
		_type = itemType;
		_isArchived = isArchived;
		_icon = icon;
	}

	/**
	 * Get the identifier of this model element
	 */
	public ItemIdentifier getIdentifier() {
		return _identifier;
	}
	
	/**
	 * Get the name of this model element
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Get the type of this model element
	 */
	public ItemType getType() {
		return _type;
	}

	/**
	 * Query whether this model element is archived
	 */
	public boolean isArchived() {
		// Reports the flag passed to the constructor, not a value looked up later.
		return _isArchived;
	}

	/**
	 * Retrieve an identifier to the icon of this model element
	 */
	public ImageIdentifier getIcon() {
		// Returns the icon exactly as it was passed to the constructor, null included.
		return _icon;
	}

}
