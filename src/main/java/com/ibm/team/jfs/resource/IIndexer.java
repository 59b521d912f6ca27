package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Public view of an indexer; the internal Indexer adds unset and isSet for the name.
 */
public abstract interface IIndexer extends IIndexerHandle, SimpleItem {

	/**
	 * Returns the value of the name.
	 * <p>
	 * Arbitrary, but descriptive name for this indexer.
	 * 
	 * @return the value of the name
	 */
	public abstract String getName();

	/**
	 * Sets the value of the name.
	 * <p>
	 * Arbitrary, but descriptive name for this indexer.
	 * 
	 * @param name
	 */
	public abstract void setName(String name);
}
