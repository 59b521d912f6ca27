/*
 * Enumerates a Vector from the last element to the first; count starts at the size taken at
 * construction minus one and enumeration ends when it reaches -1.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.NoSuchElementException;
import java.util.Vector;

public class ReverseVectorEnumerator implements java.util.Enumeration {

	Vector vector;
	int count;
	
public ReverseVectorEnumerator(Vector aVector) {
	vector = aVector;
	count = aVector.size() - 1;
}
public boolean hasMoreElements() {
	if (count > -1) { return true; } 
	else return false;
}
public Object nextElement() {
	// Synchronizes on the vector, the same monitor Vector's own methods lock, while reading the
	// element.
	synchronized (vector) {
		if (count > -1) 
			{ return vector.elementAt( count-- ); }
		} 
	throw new NoSuchElementException("ReverseVectorEnumerator" );
	}
}
