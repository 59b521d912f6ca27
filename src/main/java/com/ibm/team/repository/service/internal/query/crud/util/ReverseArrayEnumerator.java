/*
 * Enumerates an array from its last element back to the first; count is the index of the next
 * element, finishing at -1, and an empty array starts there.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;

public class ReverseArrayEnumerator implements java.util.Enumeration {

	Object[] array;
	int count;
	
public ReverseArrayEnumerator(Object[] anArray) {
	array = anArray;
	count = anArray.length - 1;
}
public boolean hasMoreElements() {
	if (count > -1) { return true; } 
	else return false;
}
public Object nextElement() {
	synchronized (array) {
		if (count > -1) { return array[count--]; }
		} 
	throw new NoSuchElementException("ReverseArrayEnumerator" );
}
}
