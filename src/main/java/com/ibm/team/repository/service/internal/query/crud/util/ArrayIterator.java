/*
 * Iterates over an array slice from start up to but not including end; a null array gives an empty
 * iteration, and remove is not supported.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<E> implements Iterator<E> {
	private E array[];
	private int pos;
	private int end;

public ArrayIterator(E[] anArray) {
	// A null array gets end 0, so hasNext reports false at once.
	this(anArray, 0, anArray == null ? 0 : anArray.length);
	}
public ArrayIterator(E[] anArray, int start, int end) {
	array = anArray;
	pos = start;
	this.end = end;
	}
public boolean hasNext() {
	if (array == null)
		return false;
	if (pos < end)
		return true;
	else
		return false;
	}
public E next() {
	if (pos < end) {
		return array[pos++];
		}
	else {
		throw new NoSuchElementException("ArrayIterator");
		}
	}
public void remove() {
	throw new UnsupportedOperationException("ApplyIterator");
	}
}
