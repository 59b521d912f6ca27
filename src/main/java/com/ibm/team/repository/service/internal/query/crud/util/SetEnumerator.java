/*
 * Walks the element array of an StSet or StDictionary, skipping null slots, and serves as both an
 * Enumeration and an Iterator. count is the index of the next slot to examine.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

public class SetEnumerator implements java.util.Enumeration, java.util.Iterator {
	Object[] array;
	int count;
	
public SetEnumerator() {
	super();
}
public SetEnumerator(StDictionary aDictionary) {
	array = aDictionary.getElementsArray();
	count = 0;
}
public SetEnumerator(StSet aSet) {
	array = aSet.getElementsArray();
	count = 0;
}
public boolean hasMoreElements() {
	// Skips empty slots first, so true means a non-null element remains at count.
	this.skipNulls();
	if (count < array.length) {
		return true;
		} else {
		return false;
		}
	}
public boolean hasNext() {
	return this.hasMoreElements();
	}
public Object next() {
	return this.nextElement();
	}
public Object nextElement() {
	synchronized (array) {
		if (count < array.length)
			{
			this.skipNulls();
			return array[count++];
			}else{ 
			throw new NoSuchElementException("SetEnumerator" );
			}
		}
	}
public void remove() { 
	throw new UnsupportedOperationException("SetIterator"); 
	}
/**
 * Advances count past consecutive null slots; for [null, x, null] starting at 0 it stops at 1.
 */
public void skipNulls() {
	int i;
	i = count;
	while ( (i < array.length) && (array[i] == null ) )
		{i++;}
	count = i;
	}
}
