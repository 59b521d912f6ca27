/*
 * Static helpers that query a Properties object by key prefix. containsProperty reports whether
 * any key matches, and getProperties copies every matching key and its value into a new HashMap,
 * which is empty when nothing matches.
 */
package com.ibm.team.build.extensions.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("nls")
public class PropertyTools {

	private PropertyTools() {
		// suppress default ctor
	}

	public static boolean containsProperty(Properties properties, String propertyName) {
		Iterator<Object> iter = properties.keySet().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			// Uses startsWith, so the name "build." matches "build.a" and an empty name matches
			// every key. Each key, and in getProperties each value, must be a String or the cast
			// throws ClassCastException.
			if (((String) o).startsWith(propertyName)) {
				return true;
			}
		}
		return false;
	}

	public static Map<String,String> getProperties(Properties properties, String propertyName) {
		Map<String,String> result = new HashMap<String,String>();
		Iterator<Object> iter = properties.keySet().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (((String) o).startsWith(propertyName)) {
				result.put((String) o, (String) properties.get(o));
			}
		}
		return result;
	}

}
