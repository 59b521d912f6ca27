package com.ibm.team.repository.common.utest.framework.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
*
* Maps keys to lists of values.  
* This implies that there can be several mappings to/from the same key and vice versa.
* There is a single HashMap that is the container for the lists of mappings.
* 
* Mappings are added to the list by calling <code>put(KEY,VALUE)</code>.  
* If the list of values for a given key has not already been created, it is created.
*
*/
public final class ListMap<KEY,VALUE>
{
	private static final int DEFAULT_ALLOC = 10; // default allocation for Map and List
	
	/**
	 * Every list in the map holds at least one value, since put creates a list only right before
	 * adding to it.
	 */
	private Map<KEY, List<VALUE>> map;

	public ListMap() {
		this(DEFAULT_ALLOC);
	}
	
	public ListMap(int initialCapacity) {
		map = new HashMap<KEY, List<VALUE>>(initialCapacity);
	}
	
	/**
	 * Returns null for a key never put, not an empty list. A returned list is the stored one, so
	 * changes to it write through.
	 */
	public List<VALUE> get(KEY type) {
		return map.get(type);
	}
	
	public void put(KEY type, VALUE node) {
		List<VALUE> l = map.get(type); 
		if (l == null) {
			l = new ArrayList<VALUE>(DEFAULT_ALLOC);
			map.put(type,l);
		}
		l.add(node);
	}

	/**
	 * The live key set; removing a key through it drops that key's whole list.
	 */
	public Set<KEY> keySet() {
		return map.keySet();
	}
	
	/**
	 * A new flat copy. The order across keys follows the HashMap and is unspecified.
	 */
	public Collection<VALUE> values() {
		Collection<VALUE> c = new ArrayList<VALUE>();
		Iterator<KEY> i = map.keySet().iterator();
		while (i.hasNext()) {
			c.addAll(map.get(i.next()));
		}
		return c;
	}
	
	public void clear() {
		map.clear();
	}

}
