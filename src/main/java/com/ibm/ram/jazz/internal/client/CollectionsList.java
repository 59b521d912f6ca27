/*
 * Presents a collection, fetched anew from getCollection on each call, as a read-only list that
 * only moves forward. The inner iterator walks that collection's iterator and keeps its position
 * in ndx. Every change or backward step throws UnsupportedOperationException, and sub-lists are
 * wrapped unmodifiable.
 */
package com.ibm.ram.jazz.internal.client;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

abstract class CollectionsList<E> extends AbstractSequentialList<E> {

	protected abstract Collection<E> getCollection();

	@Override
	public ListIterator<E> listIterator(int index) {
		return new CollectionsIterator(index);
	}

	@Override
	public int size() {
		return getCollection().size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return Collections.unmodifiableList(super.subList(fromIndex, toIndex));
	}
	
	private class CollectionsIterator implements ListIterator<E> {
		
		private final Iterator<E> itr;
		private int ndx;

		public CollectionsIterator(int index) {
			// An index equal to size() is allowed and places the iterator after the last element.
			if (index < 0 || index > size()) {
				throw new IndexOutOfBoundsException("Index: " + index);
			}
			// A fresh iterator is stepped forward index times, so index 2 calls next twice and
			// nextIndex then returns 2.
			itr = getCollection().iterator();
			// next() advances ndx
			for (ndx = 0; ndx < index;)
				if (hasNext())
					next();
		}

		public void add(E o) {
			throw new UnsupportedOperationException();
		}

		public boolean hasNext() {
			return itr.hasNext();
		}

		public boolean hasPrevious() {
			throw new UnsupportedOperationException();
		}

		public E next() {
			if (hasNext())	// only count elements that actually exist
				ndx++;
			// Once the iterator is used up, itr.next() still runs and throws, and ndx stays where
			// it was.
			return itr.next();
		}

		public int nextIndex() {
			return ndx;
		}

		public E previous() {
			throw new UnsupportedOperationException();
		}

		public int previousIndex() {
			return ndx - 1;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public void set(E o) {
			throw new UnsupportedOperationException();
		}

	}

}
