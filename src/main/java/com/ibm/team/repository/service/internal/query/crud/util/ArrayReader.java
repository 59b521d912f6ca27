/*
 * Reads an array like a stream with a cursor, next, holding the index of the last element
 * returned; it starts at -1 so the first read yields index 0. read() signals the end by returning
 * a ReadBeyondEnd object instead of throwing, and atEnd, peek and upTo build lookahead from a read
 * followed by backup. Cursor changes in read, reset and skip are synchronized on lock, which the
 * constructors set to this instance.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Vector;

public class ArrayReader implements Enumeration {

	protected Object lock;
	private Object[] array = new Object[0];
	private int length;
	private int next = -1;

protected ArrayReader() {
	lock = this;
	}
public ArrayReader(Object anArray[]) {
	lock = this;
	array = anArray;
	length = anArray.length;
	}
public boolean atEnd() {


	if (array.length == 0)
		return true;

	// read ahead one element and step back unless the end was hit
	Object anObject = read();
	if (!(anObject instanceof ReadBeyondEnd))
		backup();
	return anObject instanceof ReadBeyondEnd;

	}
public long backup() {
	return skip(-1);
	}
public void close() {
	array = new Object[0];
	reset();
	}
public boolean hasMoreElements() {
	return !atEnd();
	}
public Object next() {
	Object anObject = read();
	if (anObject instanceof ReadBeyondEnd)
		throw new RuntimeException("read past end of array");
	return anObject;
	}
public Object nextElement() {
	return next();
	}
public Object peek() {
	Object anObject = read();
	if (anObject instanceof ReadBeyondEnd)
		throw new RuntimeException("peeking past end of array");
	backup();
	return anObject;

	}
private Object read() {
	synchronized (lock) {

		// With length 3, reads proceed while next is -1, 0 or 1 and return indexes 0, 1 and 2; at
		// next 2 the end marker is returned and the cursor stays put.
		if (next >= length - 1)
          return new ReadBeyondEnd();
		else {
          next++;
          return array[next];
        	}
		}
	}
public void reset() {
		synchronized (lock) {
			next = 0;
			}
	}
public long skip() {
	return skip(1);
	}
public long skip(long ns) {

	synchronized (lock) {
		if (ns > 0 && next >= length)
			return 0;
		// A forward move is capped at length - next; a move that would go below -1 resets the
		// cursor to -1 and returns the old position instead of the distance.
		long n = Math.min(length - next, ns);
		int oldNext = next;
		next += n;
		if (next < 0) {
			next = -1;
			return oldNext;
			}
		else {
			return n;
			}
		}

}
public int skipUpTo(Object anObject) {
	int i = 0;
	while (!atEnd()) {
		Object nextObject = next();
		if (nextObject.equals(anObject)) {
			backup();
			break;
			}
		else {
			i++;
			}
		}
	return i;
	}
public Object[] upTo(Object anObject) {
	Object nextObject;
	Vector aVector = new Vector();
	while (!atEnd()) {
		aVector.addElement(nextObject = next());
		if (nextObject.equals(anObject)) {
			backup();
			break;
			}
		}
	// now need to convert to ListWrapper
	return new ListWrapper(aVector).toArray();
	}
public Object[] upToEnd() {
	if (!atEnd()) {
		int i = 0;
		Object anArray[] = new Object[length - next + 1];
		while (!atEnd()) {
			anArray[i] = next();
			i++;
			}
		return anArray;
		}
	else {
		return new Object[0];
		}
	}
}
