/*
 * Chains several collections into one iteration: a meta iterator walks the collections and
 * fCurrent walks the elements of the one in use. hasNext moves on to the next collection that has
 * elements when the current one runs out, skipping empty ones, and next relies on hasNext for that
 * step. The multi-argument constructors pass two to four collections through ListWrapper.list and
 * iterate its result.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Collection;
import java.util.NoSuchElementException;

public class SerialIterator implements java.util.Iterator {

	private java.util.Iterator fMetaIterator;
	private java.util.Iterator fCurrent;
	
public SerialIterator(java.util.Collection lists) {
	super();
	this.meta(lists.iterator());
}
public SerialIterator(java.util.Collection c1, java.util.Collection c2) {
	super();
	this.meta( ListWrapper.list(c1, c2).iterator() );
}
public SerialIterator(java.util.Collection c1, java.util.Collection c2, java.util.Collection c3) {
	super();
	this.meta( ListWrapper.list(c1, c2, c3).iterator() );
}
public SerialIterator(java.util.Collection c1, java.util.Collection c2, java.util.Collection c3, java.util.Collection c4) {
	super();
	this.meta( ListWrapper.list(c1, c2, c3, c4).iterator() );
}
public java.util.Iterator current() {
	return fCurrent;
}
public void current(java.util.Iterator anIterator) {
	fCurrent = anIterator;
}
public boolean hasNext() {
	if (this.current() != null && this.current().hasNext())
		{ return true; }
	else
		{ if (this.nextIterator() ) return true; }
	return false;
}
public java.util.Iterator meta() {
	return fMetaIterator;
}
public void meta(java.util.Iterator anIterator) {
	fMetaIterator = anIterator;
}
public Object next() {
	// Before the first call fCurrent is null, so this primes it with the first collection that has
	// elements.
	if (this.current() == null)
		{ this.nextIterator(); }
	if (this.hasNext() )
		{ return this.current().next(); }
	else
		throw new NoSuchElementException("SerialIterator" );
	}
/**
 * Answers true after moving fCurrent to the next collection with elements; if none is left it
 * restores the previous iterator and answers false. Each item of the meta iterator must be a
 * Collection for the cast. For example, over [[], [x]] the empty list is skipped and fCurrent ends
 * on the iterator of [x].
 */
public boolean nextIterator() {
	java.util.Iterator it = this.current();
	if (!this.meta().hasNext())
		return false;
	do
		{
		if (!this.meta().hasNext())
			{
			this.current(it);
			return false;
			}
		it = ( ( Collection ) this.meta().next() ).iterator();
		}
	while (!it.hasNext());
	this.current(it);
	return true;
	}
public void remove() { 
	}
}
