package com.ibm.team.process.common;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The lookup part of a map, for maps that compare their keys in their own way (for example item
 * handles that name the same item).
 *
 * @param <K> the kind of key
 * @param <V> the kind of value
 */
public interface ISimpleMap<K, V> {

	public int size();

	public void clear();

	public boolean isEmpty();

	public boolean containsKey(Object key);

	public boolean containsValue(Object value);

	public Collection<V> values();

	public void putAll(Map<? extends K, ? extends V> map);

	public Set<K> keySet();

	public V get(Object key);

	public V remove(Object key);

	public V put(K key, V value);
}
