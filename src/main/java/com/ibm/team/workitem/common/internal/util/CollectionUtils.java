package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for collections: mapping a list, dropping nulls, searching an array, and a map that
 * keeps a list of values per key, whose values are compared by an {@link Equalizer}.
 */
public class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * Maps one element to another.
	 */
	public interface IMapping<S, T> {
		T map(S element);
	}

	/**
	 * Decides whether two values are the same.
	 */
	public interface Equalizer<T> {
		boolean areEqual(T valueA, T valueB);
	}

	/**
	 * The equalizer of {@link Object#equals(Object)}; two nulls are equal.
	 */
	private static final Equalizer<Object> EQUALS= new Equalizer<Object>() {
		public boolean areEqual(Object valueA, Object valueB) {
			return valueA == null ? valueB == null : valueA.equals(valueB);
		}
	};

	/**
	 * @return the mapped elements, in the order of the source
	 */
	public static <S, T> List<T> map(Collection<? extends S> source, IMapping<S, T> mapping) {
		List<T> result= new ArrayList<T>(source.size());
		for (S element : source) {
			result.add(mapping.map(element));
		}
		return result;
	}

	/**
	 * @return the elements that are not null, in their order: the list itself when it holds no
	 *         null, a new list otherwise
	 */
	public static <T> List<T> removeNulls(List<T> list) {
		return com.ibm.team.rtc.service.oslc.util.CollectionUtils.removeNulls(list);
	}

	/**
	 * @return whether the array holds an element equal to the value
	 */
	public static boolean contains(Object[] array, Object value) {
		return com.ibm.team.rtc.service.oslc.util.CollectionUtils.contains(array, value);
	}

	/**
	 * A map from keys to lists of values.
	 */
	public interface ListMultiMap<K, V> {

		/**
		 * @return the values of the key, the live list when the key is present (an empty list
		 *         otherwise)
		 */
		List<V> get(K key);

		void put(K key, V value);

		void putAll(K key, Collection<? extends V> values);

		/**
		 * Adds the value unless the key holds an equal one already.
		 * 
		 * @return whether it was added
		 */
		boolean putIfAbsent(K key, V value);

		/**
		 * @return the values the key held
		 */
		List<V> removeAll(K key);

		boolean containsKey(K key);

		boolean containsValue(K key, V value);

		boolean containsValue(V value);

		Set<K> keySet();

		boolean isEmpty();
	}

	/**
	 * A {@link ListMultiMap} that keeps its keys in the order they were first added, and the values
	 * of each key in an {@link ArrayList}.
	 */
	public static class ArrayListMultiMap<K, V> implements ListMultiMap<K, V> {

		private final Map<K, List<V>> fMap= new LinkedHashMap<K, List<V>>();

		private final Equalizer<? super V> fEqualizer;

		public static <K, V> ArrayListMultiMap<K, V> create() {
			return new ArrayListMultiMap<K, V>();
		}

		/**
		 * A multi map whose values are compared by equals.
		 */
		public ArrayListMultiMap() {
			this(EQUALS);
		}

		/**
		 * @param equalizer compares the values
		 */
		public ArrayListMultiMap(Equalizer<? super V> equalizer) {
			fEqualizer= equalizer;
		}

		public List<V> get(K key) {
			List<V> values= fMap.get(key);
			return values != null ? values : Collections.<V> emptyList();
		}

		private List<V> getOrCreate(K key) {
			List<V> values= fMap.get(key);
			if (values == null) {
				values= new ArrayList<V>();
				fMap.put(key, values);
			}
			return values;
		}

		public void put(K key, V value) {
			getOrCreate(key).add(value);
		}

		public void putAll(K key, Collection<? extends V> values) {
			getOrCreate(key).addAll(values);
		}

		public boolean putIfAbsent(K key, V value) {
			if (containsValue(key, value))
				return false;
			put(key, value);
			return true;
		}

		public List<V> removeAll(K key) {
			List<V> values= fMap.remove(key);
			return values != null ? values : Collections.<V> emptyList();
		}

		public boolean containsKey(K key) {
			return fMap.containsKey(key);
		}

		public boolean containsValue(K key, V value) {
			List<V> values= fMap.get(key);
			if (values != null) {
				for (V each : values) {
					if (fEqualizer.areEqual(each, value))
						return true;
				}
			}
			return false;
		}

		public boolean containsValue(V value) {
			for (K key : fMap.keySet()) {
				if (containsValue(key, value))
					return true;
			}
			return false;
		}

		public Set<K> keySet() {
			return fMap.keySet();
		}

		public boolean isEmpty() {
			return fMap.isEmpty();
		}
	}
}
