package com.ibm.team.rtc.service.oslc.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A collection that maps keys to values, similar to {@link Map}, but in which
 * each key may be associated with <i>multiple</i> values. You can visualize the
 * contents of a multimap either as a map from keys to nonempty collections of
 * values:
 * 
 * <ul>
 * <li>a &rarr; 1, 2</li>
 * <li>b &rarr; 3</li>
 * </ul>
 * 
 * ... or as a single "flattened" collection of key-value pairs:
 * 
 * <ul>
 * <li>a &rarr; 1</li>
 * <li>a &rarr; 2</li>
 * <li>b &rarr; 3</li>
 * </ul>
 */
public interface Multimap<K, V> {

	boolean put(K key, V value);

	/**
	 * Values for one key come back together, as in the grouped view a → 1, 2.
	 */
	Collection<V> get(K key);

	boolean remove(K key, V value);

	Collection<V> removeAll(K key);

	void clear();

	Set<K> keySet();

	/**
	 * The flattened view: one entry per key-value pair, so a → 1 and a → 2 are separate entries.
	 */
	Iterable<Map.Entry<K, V>> entries();

	/**
	 * The grouped view: one entry per key with all of its values.
	 */
	public Iterable<Map.Entry<K, Collection<V>>> multiEntries();

	public void putAll(Multimap<? extends K, ? extends V> multimap);

}
