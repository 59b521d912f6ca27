package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A collection that counts how often it holds each element (elements are
 * told apart by equals). Its iterator answers each element as often as it is
 * held; its size counts every occurrence.
 */
public class Bag extends AbstractCollection {

	private final Map<Object, int[]> occurrences = new LinkedHashMap<Object, int[]>();
	private int size = 0;

	public Bag() {
		super();
	}

	public boolean add(Object anObject) {
		int[] count = occurrences.get(anObject);
		if (count == null) {
			count = new int[1];
			occurrences.put(anObject, count);
		}
		count[0]++;
		size++;
		return true;
	}

	/**
	 * @return how often the bag holds the object; 0 if it doesn't
	 */
	public int occurrencesOf(Object anObject) {
		int[] count = occurrences.get(anObject);
		return count == null ? 0 : count[0];
	}

	public int size() {
		return size;
	}

	public Iterator iterator() {
		final Iterator<Map.Entry<Object, int[]>> entries = occurrences.entrySet().iterator();
		return new Iterator() {
			private Map.Entry<Object, int[]> current;
			private int remaining = 0;

			public boolean hasNext() {
				return remaining > 0 || entries.hasNext();
			}

			public Object next() {
				if (remaining == 0) {
					if (!entries.hasNext()) {
						throw new NoSuchElementException();
					}
					current = entries.next();
					remaining = current.getValue()[0];
				}
				remaining--;
				return current.getKey();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * @return each element with its count, one a line
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(ClassShortName.name(this)).append(" {"); //$NON-NLS-1$
		for (Map.Entry<Object, int[]> each : occurrences.entrySet()) {
			b.append('\n').append(each.getKey()).append(" -> ").append(each.getValue()[0]); //$NON-NLS-1$
		}
		b.append("}"); //$NON-NLS-1$
		return b.toString();
	}
}
