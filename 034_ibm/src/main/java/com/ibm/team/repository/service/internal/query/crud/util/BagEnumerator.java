/*
 * Walks a bag element by element, returning each key of the occurrence dictionary's associations
 * again and again according to its Integer value, and stops once as many elements as the bag's
 * size have been returned.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An enumeration over the elements of a bag, walking the associations of its
 * occurrence dictionary.
 *
 * @see     com.ibm.team.repository.service.internal.query.crud.util.Bag
 * @see     com.ibm.team.repository.service.internal.query.crud.util.Association
 */
public class BagEnumerator implements Enumeration, Iterator {
	Enumeration e;
	int count;
	private int i;
	private Association current;
	int bagSize;

public BagEnumerator() {
	super();
	}
public BagEnumerator(Bag aBag) {
	e = aBag.getOccurrenceDictionary().associationElements();
	count = 0;
	i = 0;
	bagSize = aBag.size();
	}
public boolean hasMoreElements() {
	if (count < bagSize) {
		return true;
		}
	else {
		return false;		
		}
	}
public boolean hasNext() {
	return hasMoreElements();
	}
public Object next() {
	return nextElement();
	}
/**
 * Repeats the current key while i has not passed the association's Integer value; otherwise it
 * pulls the next association and restarts i at 1, while count caps the total at bagSize.
 */
public Object nextElement() {
	if (hasMoreElements()) {
		if (current != null && i <= ((Integer) current.value()).intValue()) {
			i++;
			}
		else {
			i = 1;
			current = (Association) e.nextElement();
			}
		count++;
		return current.key();
		}
	else {
		throw new NoSuchElementException("BagEnumerator");
		}

	}
public void remove() {
	throw new UnsupportedOperationException("BagIterator");
	}
}
