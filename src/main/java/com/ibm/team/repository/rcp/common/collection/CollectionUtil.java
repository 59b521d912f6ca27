package com.ibm.team.repository.rcp.common.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Fun with list-manipulations
 */
public class CollectionUtil {

	private CollectionUtil() {
		// do nothing
	}
	
	public static <T> boolean contains(Collection<T> toTest,
			IFilter<T> theFilter) {
		for (T next : toTest) {
			if (theFilter.select(next)) {
				return true;
			}
		}
		return false;
	}
	
	public static <T> T findFirst(Collection<T> toTest,
			IFilter<T> theFilter) {
		for (T next : toTest) {
			if (theFilter.select(next)) {
				return next;
			}
		}
		// Null is also returned when the first matching element is itself null.
		return null;
	}
	
	public static <T> List<T> filter(Collection<T> toFilter,
			IFilter<T> theFilter) {
		ArrayList<T> result = new ArrayList<T>();
		for (T next : toFilter) {
			if (theFilter.select(next)) {
				result.add(next);
			}
		}
		return result;
	}
	
	/**
	 * If map already has a key that equals k then value the collection is added
	 * to that key. Otherwise then the collection is added as a value for the
	 * key.
	 * 
	 * @param <K>
	 * @param <V>
	 * @param map
	 * @param key
	 * @param value
	 */
	public static <K, V> void addAllToMapOfLists(Map<K, List<V>> map, K key,
			Collection<V> value) {
		List<V> currentList = map.get(key);
		if (currentList == null) {
			currentList = new ArrayList<V>();
			// The list is stored on first use so later calls append to it.
			map.put(key, currentList);
		}
		currentList.addAll(value);
	}
	
	
	/**
	 * Invert and add non-unique values to lists
	 * @param inputMap
	 * @return map whose values are inverted and grouped by key
	 */
	public static <K, V> Map<V,List<K>> invertMap(Map<K, V> inputMap) {
		Map<V, List<K>> result = new HashMap<V, List<K>>();
		for (Map.Entry<K, V> next : inputMap.entrySet()){ 
			// Values become keys. For example, {a=1, b=1, c=2} gives {1=[a,b], 2=[c]}, with list
			// order following the input map's iteration.
			addToMapOfLists(result, next.getValue(), next.getKey());
		}
		return result;
	}
	
	
	/**
	 * Modifies values that in map so that they equal the union
	 * @param <K>
	 * @param <V>
	 * @param toBeModified
	 * @param toAdd
	 */
	public static <K, V> void addToMapOfLists(Map<K, List<V>> toBeModified,
			Map<K, List<V>> toAdd) {
		for (Map.Entry<K, List<V>> next : toAdd.entrySet()) {
			// Elements are appended to lists owned by toBeModified; the lists from toAdd are not
			// stored.
			addAllToMapOfLists(toBeModified, next.getKey(), next.getValue());
		}
	}
	
	
	public static <K, V> List<V> reorderValues(Map<K, V> mapToReorder, List<K> order) {
		List<V> result = new ArrayList<V>();
		for (K next : order) { 
			// Keys missing from the map give null entries, so the result always has the size of
			// order.
			result.add(mapToReorder.get(next));
		}
		return result;
	}
	
	public static <T> List<T> filterByType(Collection unfiltered, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object next : unfiltered) {
			// Nulls are skipped, and instances of subclasses of type are kept.
			if (next != null && type.isAssignableFrom(next.getClass())) {
				result.add((T) next);
			}
		}
		return result;
	}
	
	
	public static <T> List<T> filterDupes(Collection<T> changeSetSet) {
		ArrayList<T> result = new ArrayList<T>();
		HashSet<T> elements = new HashSet<T>();
		for (T next : changeSetSet) {
			// Keeps the first occurrence of each element and the input order, judged by equals and
			// hashCode.
			if (elements.add(next)) {
				result.add(next);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns a list that has all the nulls removed. If there are no nulls the original list is returned;
	 * @param <T>
	 * @param toFilter
	 * @return List without nulls in it
	 */
	public static <T> List<T> removeNulls(List<T> toFilter) {
		// Check for nulls
		boolean hasNulls = false;
		Iterator iter = toFilter.iterator();
		while (iter.hasNext() && hasNulls == false) {
			Object next = iter.next();
			if (next == null) {
				hasNulls = true;
			}
		}
		
		if (hasNulls == false) {
			// Returns the same instance when there is nothing to remove, so later changes to it
			// affect the input.
			return toFilter;
		}
		
		ArrayList<T> result = new ArrayList<T>();
		
		for (T next : toFilter) {
			if (next != null) {
				result.add(next);
			}
		}
		
		return result;
	}
	
	public static <K, V> void addToMapOfLists(Map<K, List<V>> map, K key,
			V value) {
		List<V> currentList = map.get(key);
		if (currentList == null) {
			currentList = new ArrayList<V>();
			map.put(key, currentList);
		}
		currentList.add(value);
	}
	
	/**
	 * If that collection is already a set, then that set is returned,
	 * otherwise a set containing all the elements of the original collection is returned.
	 *  
	 * @param <T>
	 * @param collection
	 * @return set containing elements of that collection
	 */
	public static <T> Set<T> asSet(Collection<T> collection) {
		if (collection instanceof Set) {
			// The same instance is returned, not a copy.
			return (Set<T>) collection;
		} else {
			// Sizes the set so addAll does not rehash. For example, 100 elements give capacity
			// 150, whose 0.75 load threshold of 112 stays above 100.
			int startingSize = (int) (collection.size() * 1.5);
			HashSet<T> result = new HashSet<T>(startingSize);
			result.addAll(collection);
			return result;
		}
	}
}
