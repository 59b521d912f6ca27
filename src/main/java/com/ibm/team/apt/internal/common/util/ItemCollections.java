/*
 * Builds read-only views and fixed small collections that answer contains, indexOf and lastIndexOf
 * by item id. Each view holds a reference to the given collection, so later changes to it show
 * through; the views forward size, get and iteration, and route membership through the package
 * helper contains, which uses an item collection's own contains and otherwise scans with
 * ItemKeys.matches. Iterators and entry iterators refuse removal, and the abstract bases reject
 * add, put, set and the like.
 */
package com.ibm.team.apt.internal.common.util;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item collections made from others, in the manner of {@link Collections}: the views and
 * single-element collections match item handles by their item id as the item collections do.
 */
public final class ItemCollections {

	private ItemCollections() {
	}

	/**
	 * @return an empty list that cannot be changed
	 */
	public static <T> ItemList<T> emptyList() {
		return new UnmodifiableItemList<T>(Collections.<T> emptyList());
	}

	/**
	 * @return a set that holds the given element alone and cannot be changed
	 */
	public static <T> ItemSet<T> singleton(T element) {
		// Collections.singleton keeps the element as given; the wrapper's contains lets any other
		// handle of the same item match it.
		return new UnmodifiableItemSet<T>(Collections.singleton(element));
	}

	/**
	 * Sorts the list by the given comparator (a stable sort, as {@link Collections#sort(List, Comparator)}).
	 */
	public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
		Collections.sort(list, comparator);
	}

	/**
	 * @return a view of the collection that cannot be changed
	 */
	public static <T> ItemCollection<T> unmodifiableItemCollection(Collection<? extends T> collection) {
		return new UnmodifiableItemCollection<T>(collection);
	}

	/**
	 * @return a view of the list that cannot be changed
	 */
	public static <T> ItemList<T> unmodifiableItemList(List<? extends T> list) {
		return new UnmodifiableItemList<T>(list);
	}

	/**
	 * @return a view of the map that cannot be changed
	 */
	public static <K, V> ItemMap<K, V> unmodifiableItemMap(ItemMap<K, ? extends V> map) {
		return new UnmodifiableItemMap<K, V>(map);
	}

	/**
	 * An item collection already matches by item id, so its own contains is used as is; any other
	 * collection is scanned with ItemKeys.matches, which costs linear time even for a hash-based
	 * set.
	 */
	static boolean contains(Collection<?> collection, Object o) {
		if (collection instanceof ItemCollection) {
			return collection.contains(o);
		}
		for (Object each : collection) {
			if (ItemKeys.matches(o, each)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes hasNext and next straight through but throws on remove, so no view can change its
	 * source through an iterator.
	 */
	static <T> Iterator<T> unmodifiableIterator(final Iterator<? extends T> iterator) {
		return new Iterator<T>() {
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public T next() {
				return iterator.next();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	private static class UnmodifiableItemCollection<T> extends AbstractCollection<T> implements ItemCollection<T> {
		private final Collection<? extends T> fCollection;

		UnmodifiableItemCollection(Collection<? extends T> collection) {
			// Fails at once on null rather than at the first call on the view.
			if (collection == null) {
				throw new NullPointerException();
			}
			fCollection = collection;
		}

		@Override
		public Iterator<T> iterator() {
			return unmodifiableIterator(fCollection.iterator());
		}

		@Override
		public int size() {
			return fCollection.size();
		}

		@Override
		public boolean contains(Object o) {
			return ItemCollections.contains(fCollection, o);
		}
	}

	private static class UnmodifiableItemSet<T> extends AbstractSet<T> implements ItemSet<T> {
		private final Set<? extends T> fSet;

		UnmodifiableItemSet(Set<? extends T> set) {
			fSet = set;
		}

		@Override
		public Iterator<T> iterator() {
			return unmodifiableIterator(fSet.iterator());
		}

		@Override
		public int size() {
			return fSet.size();
		}

		@Override
		public boolean contains(Object o) {
			return ItemCollections.contains(fSet, o);
		}
	}

	private static class UnmodifiableItemList<T> extends AbstractList<T> implements ItemList<T> {
		private final List<? extends T> fList;

		UnmodifiableItemList(List<? extends T> list) {
			if (list == null) {
				throw new NullPointerException();
			}
			fList = list;
		}

		@Override
		public T get(int index) {
			return fList.get(index);
		}

		@Override
		public int size() {
			return fList.size();
		}

		@Override
		public boolean contains(Object o) {
			return indexOf(o) >= 0;
		}

		/**
		 * A wrapped item list answers with its own indexOf; otherwise the scan returns the first
		 * position whose element matches by item id, or -1 if none does.
		 */
		@Override
		public int indexOf(Object o) {
			if (fList instanceof ItemCollection) {
				return fList.indexOf(o);
			}
			for (int i = 0; i < fList.size(); i++) {
				if (ItemKeys.matches(o, fList.get(i))) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int lastIndexOf(Object o) {
			if (fList instanceof ItemCollection) {
				return fList.lastIndexOf(o);
			}
			for (int i = fList.size() - 1; i >= 0; i--) {
				if (ItemKeys.matches(o, fList.get(i))) {
					return i;
				}
			}
			return -1;
		}
	}

	private static class UnmodifiableItemMap<K, V> extends AbstractMap<K, V> implements ItemMap<K, V> {
		private final ItemMap<K, ? extends V> fMap;

		UnmodifiableItemMap(ItemMap<K, ? extends V> map) {
			if (map == null) {
				throw new NullPointerException();
			}
			fMap = map;
		}

		@Override
		public int size() {
			return fMap.size();
		}

		@Override
		public boolean containsKey(Object key) {
			// The wrapped ItemMap already matches keys by item id, so these lookups are forwarded
			// unchanged.
			return fMap.containsKey(key);
		}

		@Override
		public boolean containsValue(Object value) {
			return fMap.containsValue(value);
		}

		@Override
		public V get(Object key) {
			return fMap.get(key);
		}

		@Override
		public ItemSet<K> keySet() {
			// Wraps the backing map's own key set, so membership on it still goes by item id
			// through that set's contains.
			return new UnmodifiableItemSet<K>(fMap.keySet());
		}

		@Override
		public ItemCollection<V> values() {
			return new UnmodifiableItemCollection<V>(fMap.values());
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			// Each entry is copied into a SimpleImmutableEntry when next is called, so setValue
			// cannot reach the backing map and a later put there leaves an entry already returned
			// unchanged.
			final Set<? extends Map.Entry<K, ? extends V>> entries = fMap.entrySet();
			return new AbstractSet<Map.Entry<K, V>>() {
				@Override
				public Iterator<Map.Entry<K, V>> iterator() {
					final Iterator<? extends Map.Entry<K, ? extends V>> iterator = entries.iterator();
					return new Iterator<Map.Entry<K, V>>() {
						public boolean hasNext() {
							return iterator.hasNext();
						}

						public Map.Entry<K, V> next() {
							Map.Entry<K, ? extends V> entry = iterator.next();
							return new AbstractMap.SimpleImmutableEntry<K, V>(entry.getKey(), entry.getValue());
						}

						public void remove() {
							throw new UnsupportedOperationException();
						}
					};
				}

				@Override
				public int size() {
					return entries.size();
				}
			};
		}
	}
}
