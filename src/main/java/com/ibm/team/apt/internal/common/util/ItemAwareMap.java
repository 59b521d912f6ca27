package com.ibm.team.apt.internal.common.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A map that matches its keys by item id (see {@link CMode}). It keeps its entries in a backing
 * map, under the key object that stands for each item there, and finds that key object for any
 * handle of the item.
 */
public class ItemAwareMap<K, V> extends AbstractMap<K, V> implements ItemMap<K, V> {

	private final CMode fMode;

	private final Map<K, V> fEntries;

	/**
	 * The key object in {@link #fEntries} for each key.
	 */
	private final Map<Object, K> fKeys;

	/**
	 * Makes a map that keeps its entries in the given map, which decides the order and the
	 * thread-safety of the entries.
	 */
	public static <K, V> ItemAwareMap<K, V> map(CMode mode, Map<K, V> entries) {
		return new ItemAwareMap<K, V>(mode, entries);
	}

	protected ItemAwareMap(CMode mode, Map<K, V> entries) {
		fMode = ItemKeys.mode(mode);
		fEntries = entries;
		fKeys = entries instanceof ConcurrentMap ? new ConcurrentHashMap<Object, K>() : new HashMap<Object, K>();
		if (!entries.isEmpty()) {
			Map<K, V> given = new HashMap<K, V>(entries);
			entries.clear();
			putAll(given);
		}
	}

	@Override
	public int size() {
		return fEntries.size();
	}

	@Override
	public boolean isEmpty() {
		return fEntries.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		if (key == null && fKeys instanceof ConcurrentMap) {
			return false;
		}
		return fKeys.containsKey(ItemKeys.key(key));
	}

	@Override
	public boolean containsValue(Object value) {
		for (V each : fEntries.values()) {
			if (ItemKeys.matches(value, each)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public V get(Object key) {
		K held = heldKey(key);
		return held != null || containsKey(key) ? fEntries.get(held) : null;
	}

	/**
	 * @return the key object under which the backing map keeps the entry of the given key, or
	 *         <code>null</code> if there is none (or that key object is <code>null</code>)
	 */
	private K heldKey(Object key) {
		if (key == null) {
			return null;
		}
		return fKeys.get(ItemKeys.key(key));
	}

	@Override
	public synchronized V put(K key, V value) {
		Object itemKey = ItemKeys.key(key);
		if (!fKeys.containsKey(itemKey)) {
			fKeys.put(itemKey, key);
			return fEntries.put(key, value);
		}
		K held = fKeys.get(itemKey);
		if (fMode == CMode.CURRENT && held != key) {
			V old = fEntries.remove(held);
			fKeys.put(itemKey, key);
			fEntries.put(key, value);
			return old;
		}
		return fEntries.put(held, value);
	}

	@Override
	public synchronized V remove(Object key) {
		if (!containsKey(key)) {
			return null;
		}
		K held = fKeys.remove(ItemKeys.key(key));
		return fEntries.remove(held);
	}

	@Override
	public synchronized void clear() {
		fEntries.clear();
		fKeys.clear();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return new EntryIterator<Map.Entry<K, V>>() {
					@Override
					Map.Entry<K, V> next(Map.Entry<K, V> entry) {
						return entry;
					}
				};
			}

			@Override
			public int size() {
				return ItemAwareMap.this.size();
			}

			@Override
			public void clear() {
				ItemAwareMap.this.clear();
			}
		};
	}

	@Override
	public ItemSet<K> keySet() {
		return new KeySet();
	}

	@Override
	public ItemCollection<V> values() {
		return new Values();
	}

	/**
	 * Walks the backing map's entries; a removal through it leaves the map and its keys in step.
	 */
	private abstract class EntryIterator<E> implements Iterator<E> {
		private final Iterator<Map.Entry<K, V>> fIterator = fEntries.entrySet().iterator();

		private Map.Entry<K, V> fLast;

		public boolean hasNext() {
			return fIterator.hasNext();
		}

		public E next() {
			fLast = fIterator.next();
			return next(fLast);
		}

		abstract E next(Map.Entry<K, V> entry);

		public void remove() {
			if (fLast == null) {
				throw new IllegalStateException();
			}
			synchronized (ItemAwareMap.this) {
				fIterator.remove();
				fKeys.remove(ItemKeys.key(fLast.getKey()));
			}
			fLast = null;
		}
	}

	private class KeySet extends AbstractSet<K> implements ItemSet<K> {
		@Override
		public Iterator<K> iterator() {
			return new EntryIterator<K>() {
				@Override
				K next(Map.Entry<K, V> entry) {
					return entry.getKey();
				}
			};
		}

		@Override
		public int size() {
			return ItemAwareMap.this.size();
		}

		@Override
		public boolean contains(Object o) {
			return containsKey(o);
		}

		@Override
		public boolean remove(Object o) {
			if (!containsKey(o)) {
				return false;
			}
			ItemAwareMap.this.remove(o);
			return true;
		}

		@Override
		public void clear() {
			ItemAwareMap.this.clear();
		}
	}

	private class Values extends AbstractCollection<V> implements ItemCollection<V> {
		@Override
		public Iterator<V> iterator() {
			return new EntryIterator<V>() {
				@Override
				V next(Map.Entry<K, V> entry) {
					return entry.getValue();
				}
			};
		}

		@Override
		public int size() {
			return ItemAwareMap.this.size();
		}

		@Override
		public boolean contains(Object o) {
			return containsValue(o);
		}

		@Override
		public void clear() {
			ItemAwareMap.this.clear();
		}
	}
}
