package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexer;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * This defines the second stage of index processing
 *
 * @jsbindclass *
 * @generate
 */
public interface Indexer extends SimpleItem, IndexerHandle, IIndexer {
	/**
	 * The indexer is named by a plain String.
	 */
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
}
