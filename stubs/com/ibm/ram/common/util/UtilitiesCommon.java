// Stand-in for com.ibm.ram.common.util.UtilitiesCommon of the asset manager (the host program of the
// asset policies and of the work-item client), which no registry serves. Only the members the
// program calls.
package com.ibm.ram.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Small helpers for strings, equality and shared maps.
 */
public final class UtilitiesCommon {

	private UtilitiesCommon() {
	}

	/** Whether the string is null or has no characters. */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/** Whether both are null or equal. */
	public static boolean objectsEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Puts the value under the key unless a value is there already, and returns the value the map
	 * then holds for the key (the earlier one, or this one). Atomic for a concurrent map; other maps
	 * are locked while this runs.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object putIfAbsent(Map map, Object key, Object value) {
		if (map instanceof ConcurrentMap) {
			Object earlier = ((ConcurrentMap) map).putIfAbsent(key, value);
			return earlier != null ? earlier : value;
		}
		synchronized (map) {
			Object earlier = map.get(key);
			if (earlier != null) {
				return earlier;
			}
			map.put(key, value);
			return value;
		}
	}
}
