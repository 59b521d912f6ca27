package com.ibm.team.repository.common.utest.framework.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IteratorUtils {

	/**
	 * Tests if two iterators are equal.  We iteratate over each element, and use the equals method to compare them.  
	 * If the iterators are not the same length, it returns false as well.  True is only returned if all elements compare 
	 * equal, both iterators are of the same length, and iteration in both iterators follows the same sequence.
	 * 
	 * @param i1 The first iterator to test for equality
	 * @param i2 The second iterator to test for equality
	 * @return true iff all elements are equal.
	 */
	public static boolean allEquals(Iterator<?> i1, Iterator<?> i2) {
		// Both iterators are consumed. Elements of i1 must be non-null, since equals is called on
		// them.
		boolean bEquals = true;
		while (i1.hasNext() && i2.hasNext()) {
			if (!i1.next().equals(i2.next())) {
				bEquals = false;
				break;
			}
		}
		// The loop also stops when the shorter side runs out, so [a,b] against [a,b,c] reaches
		// here still true. This check turns it false.
		if (bEquals) {
			// sizes could be different, make sure the are both exhausted.
			bEquals = !i1.hasNext() && !i2.hasNext();
		}
		return bEquals;
	}

	/**
	 * Counts how many elements in the iterator match the passed in filter criteria.
	 * @param i The iterator to filter
	 * @param filter The filter to apply
	 * @return The number of elements that satisfy the filter
	 */
	public static int count(Iterator<?> i, IFilterCriteria filter) {
		int iCount = 0;
		while (i.hasNext()) {
			if (filter.satisfies(i.next())) {
				++iCount;
			}
		}
		return iCount; 
	}
	
	/**
	 * Applies multiple filters to the iterator in parallel.
	 * @param i The iterator to filter
	 * @param filters The filters to apply
	 * @return An array of counts corresponding to the passed in filter array
	 */
	public static int[] count(Iterator<?> i, IFilterCriteria[] filters) {
		// Counts start at zero. Every element is tested against every filter, so one element can
		// add to several counts. An empty filters array still drains the iterator.
		int[] count = new int[filters.length];
		while (i.hasNext()) {
			Object o = i.next();
			for (int j = 0; j < filters.length; ++j) {
				if (filters[j].satisfies(o)) {
					++count[j];
				}
			}
		}
		return count;
	}

	/**
	 * Copies the elements from the provided iterator to a new List. The elements in provided iterator are not changed.
	 * 
	 * @param i The Generics Iterator to copy from
	 * @return A List<T> containing all of the elements from the provided iterator
	 */
	public static <T> List<T> toList(Iterator<T> i) {
		// The iterator is drained, and the result is a new mutable list in iteration order.
		List<T> l = new ArrayList<T>(10);
		while (i.hasNext()) {
			l.add( i.next() );
		}
		return l;
	}
	
	/**
	 * Copies the elements from the provided iterator to a new Set.  The elements in provided iterator are not changed.  
	 * Duplicate elements are condensed to single elements.
	 * 
	 * @param i The iterator to copy
	 * @return Set<Object> containing all of the elements from the provided iterator without duplication
	 */
	public static Set<Object> toSet(Iterator<?> i) {
		// Duplicates are merged by equals and hashCode, and iteration order is not kept.
		Set<Object> s = new HashSet<Object>();
		while (i.hasNext()) {
			s.add(i.next());
		}
		return s;
	}
	
	/**
	 * Returns a new generics iterator containing the contents of the given iterator in the specified sort order. 
	 * The elements are copied to a new list before sorting.
	 * 
	 * param iter the iterator to sort
	 * param comp specifies the comparator to sort with
	 * 
	 * return A new sorted List iterator.
	 */
	public static <T> Iterator<T> sort( Iterator<T> iter, Comparator<T> comp) {
		List<T> l = toList(iter);
		// Collections.sort is stable, so elements the comparator calls equal keep their input
		// order. A null comparator sorts by natural ordering.
		Collections.sort(l, comp);
		return l.iterator();
	}

	public static Iterator<?> fromArray(Object[] array) {
		// The array is copied, so later writes to it do not show in the returned iterator.
		List<Object> l = new ArrayList<Object>(array.length);
		for (int i = 0, n = array.length; i < n; ++i) {
			l.add(array[i]);
		}
		return l.iterator();
	}

	/**
	 * Returns the first match and leaves the iterator just past it. A null result means no match
	 * or a matching null element.
	 */
	public static Object find(Iterator<?> i, IFilterCriteria filter) {
		while (i.hasNext()) {
			Object o = i.next();
			if (filter.satisfies(o)) {
				return o;
			}
		}
		return null;
	}
	
	/**
	 * Only static helpers; no instances.
	 */
	private IteratorUtils() {}
}
