package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

/**
 * Maps each member through function together with the starting value.
 */
public class InjectIterator implements Iterator {
	private java.util.Iterator e;
	private Object previous;
	private TwoValuedFunction function;
/**
  * Returns an iterator over the members of anArray that answers
  * aFunction applied to initialValue and each member.
  */
	public InjectIterator(Object[] anArray, Object initialValue, 
		TwoValuedFunction aFunction) {
		super();
		e = new ArrayIterator(anArray);
		previous = initialValue;
		function = aFunction;
	}
/**
  * Returns an iterator over the members of anIterator that answers
  * aFunction applied to initialValue and each member.
  */
	public InjectIterator(Iterator anIterator, Object initialValue, 
		TwoValuedFunction aFunction) {
		super();
		e = anIterator;
		previous = initialValue;
		function = aFunction;
	}
	public InjectIterator(List aList, Object initialValue, 
		TwoValuedFunction aFunction) {
		super();
		e = aList.iterator();
		previous = initialValue;
		function = aFunction;
	}
	public boolean hasNext() {
		return e.hasNext();
	}
	public Object next() {
		// previous is never reassigned, so every call combines initialValue with the next member.
		// Results of earlier calls are not fed forward.
		return (function.value(previous, e.next()));
	}
	public void remove() {
		throw new UnsupportedOperationException("InjectorIterator");
	}
}
