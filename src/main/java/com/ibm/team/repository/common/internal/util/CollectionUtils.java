package com.ibm.team.repository.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionUtils {

	private CollectionUtils() {
		// static methods only
	}

	/**
	 * Splits a collection into lists of at most the given size, in the collection's order; for
	 * example to query for many values with a bounded number of parameters.
	 *
	 * @return the lists; none for an empty collection
	 */
	public static <T> List<List<T>> partition(Collection<? extends T> elements, int size) {
		if (size < 1) {
			throw new IllegalArgumentException("size < 1: " + size); //$NON-NLS-1$
		}
		List<List<T>> parts = new ArrayList<List<T>>((elements.size() + size - 1) / size);
		List<T> part = null;
		for (T element : elements) {
			if (part == null || part.size() == size) {
				part = new ArrayList<T>(size);
				parts.add(part);
			}
			part.add(element);
		}
		return parts;
	}
}
