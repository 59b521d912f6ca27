/*
 * Iterates a list backwards by index, starting at the size read once when the iterator is built.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ReverseListIterator implements Iterator 
{
	List list;
	int count;
	
public ReverseListIterator(List aList) {
	list = aList;
	count = aList.size() - 1;
}
public boolean hasNext() {
	if (count > -1) {
		 return true; 
	} else { 
		return false; 
	}
}
public Object next() {
	synchronized (list) {
		// Holds the list's monitor while reading and decrementing; a three-element list answers
		// indexes 2, 1 and 0, then throws NoSuchElementException.
		if (count > -1) { return list.get(count--); }
		} 
	throw new NoSuchElementException("ReverseListIterator" );
}
public void remove() { 
	throw new UnsupportedOperationException("ReverseListIterator"); 
}	
}
