/*
 * Maps string ids to classes and creates a new instance of the class registered for an id through
 * its no-argument constructor; an unknown id gives null, and construction failures are wrapped in
 * a RuntimeException.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to create a an object instance from a registered implementing class.
 * 
 */
public class FactoryMap<T> {

	
	private Map<String, Class<? extends T>> parts;

	public FactoryMap() {
		this.parts = new HashMap<String, Class<? extends T>>();
	}
	
	public void put(String id, Class<? extends T> clazz) {
		parts.put(id, clazz);
	}
	
	public T create(String id) {
		Class<? extends T> clazz = parts.get(id);
		if (clazz == null) {
			return null;
		}
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
