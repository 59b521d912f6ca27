/*
 * Wraps an iterator and yields only the elements the filter accepts, staying one element ahead:
 * the constructor and each next() call findNext, which pulls from the child until an element is
 * accepted or the child runs out. A null nextObject marks the end, so next() then returns null
 * instead of throwing, and an accepted null element ends iteration.
 */
package com.ibm.team.enterprise.packaging.common.util;

import java.util.Iterator;

public class FilteringIterator<T> implements Iterator<T> {

	public interface Filter<X> {
		public boolean accept(X object);
	}
	
	Iterator<? extends T> childIterator;
	Filter<? super T> filter;
	T nextObject;
	
	public FilteringIterator(Iterator<? extends T> childIterator, Filter<? super T> filter) {
		this.childIterator = childIterator;
		this.filter = filter;
		nextObject = findNext();
	}

	
	public boolean hasNext() {
		if (nextObject!=null) return true;
		return false;
	}

	public T next() {
		T temp = nextObject;
		nextObject = findNext();
		return temp;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	protected T findNext() {
		T o = null;
		do {
			if (!childIterator.hasNext()) return null;
			o = childIterator.next();
			
		}
		while (!(filter.accept(o)));
		
		return o;
	}
}
