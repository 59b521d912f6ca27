/*
 * Wraps an iterator and tracks the zero-based index of the element most recently returned. The
 * counter starts at -1 and next() increments it before delegating. lastIndex is usually the source
 * size minus one.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

public class IteratorWithIndex implements Iterator {
	private java.util.Iterator e;
	/**
	 * -1 means next() has not been called yet, which is what isFirst() tests.
	 */
	private int i=-1;
	private int lastIndex;

	public IteratorWithIndex(Object[] anArray) {
		super();
		e = new ArrayIterator(anArray);
		setLastIndex (anArray.length-1);
	}

	public IteratorWithIndex(NamedCollection aCollection) {
		super();
		e = aCollection.iterator();
		setLastIndex (aCollection.size()-1);
	}
	public IteratorWithIndex(StCollection aCollection) {
		super();
		e = aCollection.iterator();
		setLastIndex (aCollection.size()-1);
	}
	public IteratorWithIndex(Iterator anIterator, int last) {
		super();
		e = anIterator;
		setLastIndex(last);
	}
	public IteratorWithIndex(List aList) {
		super();
		e = aList.iterator();
		setLastIndex (aList.size()-1);
	}
	public int current() {
		return i;
	}
	public boolean hasNext() {
		// A lastIndex of -1 (an empty source) ends iteration at once. Otherwise, while i has not
		// passed lastIndex, the wrapped iterator decides. For a 3-element array lastIndex is 2;
		// after the third next() i is 2 and isLast() is true.
		if ((lastIndex == (-1)) || (i > lastIndex)) {
			return false;
		}
		else {
			return e.hasNext();
		}
	}
	public int index() {
		return i;
	}
	public boolean isFirst() {
		if (i == -1) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean isLast() {
		if (i == lastIndex) {
			return true;
		}
		else {
			return false;
		}
	}
	public Object next() {
		i++;
		return e.next();
	}
	public int position() {
		return i;
	}
	public void remove() {
		throw new UnsupportedOperationException("IteratorWithIndex");
	}
	public void setLastIndex(int anInt) {
		lastIndex=anInt;
	}
	public void skip(int anInt) {
		// Stops early if hasNext() turns false, so skipping past the end is not an error.
		for (int j=0; (hasNext() && j<anInt); j++) {
			next();
		}
	}
}
