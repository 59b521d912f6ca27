/*
 * Maps classes to values. get tries the exact key, then recurses up the superclass chain, then
 * into the key's own interfaces, so a superclass's interfaces are found before the key's own.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.HashMap;
import java.util.Map;

public class ClassMap<T> {
	private Map<Class, T> mapping;
	
	public ClassMap() {
		mapping = new HashMap<Class, T>();
	}
	
	public void put(Class key, T value) {
		mapping.put(key, value);
	}
	
	public T get(Class key) {
		T value = mapping.get(key);
		// A stored null counts as no entry, so the search goes on upward.
		if (value != null)
			return value;
		
		Class superclass = key.getSuperclass();
		if (superclass != null) {
			value = get(superclass);
			if (value != null)
				return value;
		}
		
		Class[] interfaces = key.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			Class next = interfaces[i];
			value = get(next);
			if (value != null)
				return value;
		}
		
		return null;
	}
	
	public void clear() {
		mapping.clear();
	}
}
