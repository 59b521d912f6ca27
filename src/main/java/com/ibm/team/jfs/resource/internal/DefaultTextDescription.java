package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Default text indexing rule: an index mode plus a raw list of the type strings it applies to.
 */
public abstract interface DefaultTextDescription extends SimpleItem, DefaultTextDescriptionHandle {
	/**
	 * Get the indexing.
	 * @return the index type
	 */
	public abstract DefaultTextIndexType getIndex();

	/**
	 * Set the indexing. 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setIndex(DefaultTextIndexType value);

	public abstract void unsetIndex();

	public abstract boolean isSetIndex();

	/**
	 * Returns the value of the forTypes attribute list.
	 * The list contents are of type {@link String}.
	 * @return the value of the forTypes attribute list.
	 */
	public abstract List getForTypes();

	public abstract void unsetForTypes();

	public abstract boolean isSetForTypes();

}
