package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.rtc.service.oslc.util.CollectionUtils;

/**
 * Helpers that map the elements of a collection to new lists and maps.
 */
public final class Collections2 {

	/**
	 * Maps one element to another.
	 */
	public interface IMapping<S, T> extends CollectionUtils.IMapping<S, T> {
	}

	/**
	 * Gives the key an element is stored under.
	 */
	public interface IKeyFactory<E, K> {
		K createKey(E element);
	}

	private Collections2() {
	}

	/**
	 * Maps each element, in the order of the collection; a <code>null</code> that the mapping gives is kept.
	 */
	public static <S, T> List<T> map(Collection<? extends S> elements, IMapping<S, T> mapping) {
		return map(elements, mapping, false);
	}

	/**
	 * Maps each element, in the order of the collection.
	 * 
	 * @param skipNulls
	 *            whether the <code>null</code>s that the mapping gives are left out of the result
	 */
	public static <S, T> List<T> map(Collection<? extends S> elements, IMapping<S, T> mapping, boolean skipNulls) {
		return CollectionUtils.map(new ArrayList<S>(elements), mapping, skipNulls);
	}

	/**
	 * Stores each element under the key the factory gives; of two elements with the same key the later one stays.
	 */
	public static <E, K> Map<K, E> createMap(Collection<? extends E> elements, IKeyFactory<E, K> keyFactory) {
		Map<K, E> result= new HashMap<K, E>();
		for (E element : elements) {
			result.put(keyFactory.createKey(element), element);
		}
		return result;
	}

	/**
	 * A new list of the array's elements, typed as the caller expects them (as a selection dialog's result, whose
	 * elements are of the type the dialog was given).
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> asList(Object[] array) {
		List<T> result= new ArrayList<T>(array.length);
		for (Object element : array) {
			result.add((T) element);
		}
		return result;
	}
}
