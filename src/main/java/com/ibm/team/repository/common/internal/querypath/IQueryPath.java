package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.IItemType;

/**
 * A place in a query model: the root of the model, or a reference reached from it by a path of
 * feature names.
 */
public interface IQueryPath {

	/**
	 * @return the path of feature names from the root to here, joined by dots; the empty string
	 *         for the root
	 */
	String toPathString();

	/**
	 * @return the root of the path
	 */
	IQueryPath getRoot();

	/**
	 * @return the item type of the items here, or null for helpers
	 */
	IItemType getItemType();
}
