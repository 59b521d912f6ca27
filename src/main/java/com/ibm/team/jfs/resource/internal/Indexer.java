/*
 * Internal form of an indexer that adds unset and isSet accessors for the name that IIndexer
 * already gets and sets.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexer;
import com.ibm.team.repository.common.model.SimpleItem;

public abstract interface Indexer extends SimpleItem, IndexerHandle, IIndexer {

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IIndexer#getName()
	 */
	public abstract String getName();

	public abstract void setName(String value);

	public abstract void unsetName();

	public abstract boolean isSetName();

}
