/*
 * Static helpers for lists, arrays and iterables: filtering out nulls, membership tests, joining
 * elements into a string, lazily chaining two iterables, and mapping a list element by element.
 * The class holds no state, and its constructor throws, so it is used only through its static
 * methods.
 */
package com.ibm.team.rtc.service.oslc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {
	
	/**
	 * Throws instead of merely being private, so even reflective instantiation fails; getClass()
	 * yields this class's name for the message.
	 */
	private CollectionUtils() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}
	
	public static <T> List<T> removeNulls(List<T> toFilter) {
		// special case: only copy if nulls exist
		boolean hasNulls = false;
		// The loop condition stops scanning at the first null, so for [a, null, b] only two
		// elements are read.
		for (Iterator<T> iter=toFilter.iterator(); iter.hasNext() && !hasNulls; ){
			Object next = iter.next();
			if (next == null) {
				hasNulls = true;
			}
		}
		// With no nulls the input list itself is returned, not a copy, so later changes to it show
		// through; otherwise a new ArrayList is built.
		if (!hasNulls)
			return toFilter;
		
		// there are nulls, skip them.
		List<T> result = new ArrayList<T>();
		for (T next : toFilter) {
			if (next != null) {
				result.add(next);
			}
		}
		return result;
	}
	
	public static <T> boolean contains(T[] array, T value) {
        // A non-null value is matched with its own equals, so the array may hold nulls; a null
        // value is matched by identity in the else branch.
        if (value != null) {
            for (T t : array) {
                if (value.equals(t)) {
                    return true;
                }
            }
            return false;
        } else { // value is null, check for any nulls in the array.
            for (T t : array) {
                if (t == null) {
                    return true;
                }
            }
            return false;
        }
    }
	
	/**
	 * Returns true at the first value the collection contains; an empty values array gives false.
	 */
	public static <T> boolean containsOne(Collection<? extends T> collection, T[] values) {
        for (T value : values) {
            if (collection.contains(value))
                return true;
        }
        return false;
    }

	public static String join(Collection<?> c, String separator) {
		
		if (separator == null) {
			throw new NullPointerException();
		}
		
		StringBuilder buffer = new StringBuilder();
		
		Iterator<?> iterator = c.iterator();
		
        while (iterator.hasNext()) {
        	
        	buffer.append(iterator.next());
        	// The separator is added only when another element follows, so [a, b, c] with ","
        	// gives "a,b,c" and an empty collection gives "".
        	buffer.append(iterator.hasNext() ? separator : ""); //$NON-NLS-1$
        }
        
        return buffer.toString();
    }	
	
	/**
	 * Neither part is copied: each iterator() call opens fresh iterators on both parts, so the
	 * result can be iterated more than once and reflects the parts' current contents.
	 */
	public static <T> Iterable<T> join(final Iterable<? extends T> firstPart, final Iterable<? extends T> secondPart) {
		
		if (firstPart == null || secondPart == null) {
			throw new NullPointerException();
		}
		
		return new Iterable<T>() {

			public Iterator<T> iterator() {
				
				final Iterator<? extends T> firstIterator = firstPart.iterator();
				final Iterator<? extends T> secondIterator = secondPart.iterator();
				
				return new Iterator<T>() {

					public boolean hasNext() {
						if (!firstIterator.hasNext() && !secondIterator.hasNext()) {
							return false;
						}
						return true;
					}

					// Drains the first part completely before reading the second; once both are
					// exhausted, the second iterator's next decides what is thrown.
					public T next() {
						if (firstIterator.hasNext()) {
							return firstIterator.next();
						}
						return secondIterator.next();
					}

					public void remove() {
						throw new UnsupportedOperationException();
					}					
				};
			}
		};
	}

	public interface IMapping<E, R>{
		public R map(E element);
	}

	/**
	 * Null mapping results are kept, so the result has the same size and order as the input.
	 */
	public static <E, R> List<R> map(List<E> list, IMapping<E, R> mapping) {
		return map(list, mapping, false);
	}
	
	public static <E, R> List<R> map(List<E> list, IMapping<E, R> mapping, boolean ignoreNull) {
		List<R> result = new ArrayList<R>();
		for(E e : list) {
			R value = mapping.map(e);
			// With ignoreNull set, null results are dropped, so the output can be shorter than the
			// input.
			if(value == null && ignoreNull)
				continue;
			result.add(value);
		}
		return result;
	}
}
