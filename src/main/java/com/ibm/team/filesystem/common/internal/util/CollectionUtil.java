package com.ibm.team.filesystem.common.internal.util;

import java.util.List;
import java.util.Map;

/**
 * Helpers for maps of lists and for ordering, handing on to the repository's collection helpers.
 */
public class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * Adds the value to the list the key maps to, making the list if there is none yet.
	 */
	public static <K, V> void addToMapOfLists(Map<K, List<V>> map, K key, V value) {
		com.ibm.team.repository.rcp.common.collection.CollectionUtil.addToMapOfLists(map, key, value);
	}

	/**
	 * @return the values the keys map to, in the order of the keys (null for a key not in the map)
	 */
	public static <K, V> List<V> reorderValues(Map<K, V> map, List<K> order) {
		return com.ibm.team.repository.rcp.common.collection.CollectionUtil.reorderValues(map, order);
	}
}
