package com.ibm.team.workitem.common.internal.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A hash map in which item handle (and item) keys count as the same key when they name the same
 * item, whatever their state or their class. Other keys are compared with equals.
 *
 * @param <K> the kind of key
 * @param <V> the kind of value
 */
public class ItemHandleAwareHashMap<K, V> extends AbstractMap<K, V> {

	private final Map<Object, SimpleEntry<K, V>> fEntries = new HashMap<Object, SimpleEntry<K, V>>();

	private final Set<Map.Entry<K, V>> fEntrySet = new AbstractSet<Map.Entry<K, V>>() {
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Iterator<Map.Entry<K, V>> iterator() {
			return (Iterator) fEntries.values().iterator();
		}

		@Override
		public int size() {
			return fEntries.size();
		}

		@Override
		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
			SimpleEntry<K, V> mine = fEntries.get(ItemHandleAwareHashSet.keyOf(entry.getKey()));
			return mine != null && (mine.getValue() == null ? entry.getValue() == null : mine.getValue().equals(entry.getValue()));
		}

		@Override
		public void clear() {
			fEntries.clear();
		}
	};

	public ItemHandleAwareHashMap() {
	}

	@Override
	public V get(Object key) {
		SimpleEntry<K, V> entry = fEntries.get(ItemHandleAwareHashSet.keyOf(key));
		return entry == null ? null : entry.getValue();
	}

	@Override
	public boolean containsKey(Object key) {
		return fEntries.containsKey(ItemHandleAwareHashSet.keyOf(key));
	}

	@Override
	public V put(K key, V value) {
		Object k = ItemHandleAwareHashSet.keyOf(key);
		SimpleEntry<K, V> entry = fEntries.get(k);
		if (entry != null)
			return entry.setValue(value);
		fEntries.put(k, new SimpleEntry<K, V>(key, value));
		return null;
	}

	@Override
	public V remove(Object key) {
		SimpleEntry<K, V> entry = fEntries.remove(ItemHandleAwareHashSet.keyOf(key));
		return entry == null ? null : entry.getValue();
	}

	@Override
	public void clear() {
		fEntries.clear();
	}

	@Override
	public int size() {
		return fEntries.size();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return fEntrySet;
	}
}
