/*
 * Walks an even-length array or list two elements at a time, answering each pair as an Association
 * of the first element with the second. Both constructors reject odd lengths with a
 * RuntimeException before any iteration starts.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;
import java.util.NoSuchElementException;

public class PairwiseIterator implements java.util.Iterator {

	private java.util.Iterator e;
	
	
public PairwiseIterator(Object[] anArray) {
	super();
	if (anArray.length % 2 == 1)
		throw new RuntimeException("not an even number of elements" );
	e = new ArrayIterator(anArray);
}
public PairwiseIterator(List aList) {
	super();
	if (aList.size() % 2 == 1)
		throw new RuntimeException("not an even number of elements" );
	e = aList.iterator();
}
public boolean hasNext() {
	return e.hasNext();
}
/**
 * Consumes two elements per call; for example [a, b, c, d] yields (a, b) and then (c, d).
 */
public Object next() {
	if (e.hasNext() ) {
		Object obj1 = e.next();
		if (e.hasNext()) { return new Association(obj1, e.next()); }
	}
	throw new NoSuchElementException("PairwiseEnumerator" );
}
public void remove() { 
throw new UnsupportedOperationException("PairwiseIterator" ); 
}
}
