package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A collection that finds item handles by their item id (see {@link CMode}): it holds at most what
 * <code>contains</code>, <code>remove</code> and the like match, whatever state of an item the
 * caller has at hand.
 */
public interface ItemCollection<T> extends Collection<T> {

	/**
	 * @return a plain collection (compared by <code>equals</code>) of the elements, for code that
	 *         takes ordinary collections; later changes of either leave the other as it is
	 */
	default Collection<T> toCollection() {
		return new ArrayList<T>(this);
	}
}
