/*
 * Wraps a property iterator and remembers the last property returned by next, so remove can check
 * it with AssertHelper.isModifiableProperty before delegating.
 */
package com.ibm.team.enterprise.scd.internal.common.api;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.api.IScdProperty;

import java.util.Iterator;

/**
 * Provides a scd property iterator
 */
public class ScdPropertyIterator implements Iterator<IScdProperty> {

	Iterator<IScdProperty> it;
	IScdProperty lastRetrievedProperty;
	
	protected ScdPropertyIterator(Iterator<IScdProperty> iterator) {	
		this.it = iterator;
	}
	
	public boolean hasNext() {
		return it.hasNext();
	}

	public IScdProperty next() {
		IScdProperty next = it.next();
		lastRetrievedProperty = next;
		return next;
	}
	
	/**
	 * remove the scd property
	 */
	public void remove() {
		
		// Before the first call to next this is null, so the check is skipped and removal goes
		// straight to the wrapped iterator.
		if (lastRetrievedProperty != null)
			AssertHelper.isModifiableProperty(lastRetrievedProperty);
		it.remove();
	}
}
