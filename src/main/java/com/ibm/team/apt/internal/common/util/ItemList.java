package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose lookups (<code>contains</code>, <code>indexOf</code>, <code>remove</code>) match
 * item handles by their item id.
 */
public interface ItemList<T> extends ItemCollection<T>, List<T> {

	/**
	 * @return a plain list (compared by <code>equals</code>) of the elements in their order; later
	 *         changes of either leave the other as it is
	 */
	default List<T> toList() {
		return new ArrayList<T>(this);
	}
}
