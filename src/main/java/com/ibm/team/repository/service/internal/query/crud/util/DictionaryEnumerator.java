package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Goes through the values of a dictionary's associations, in the order of its
 * hash table.
 */
public class DictionaryEnumerator implements Enumeration, Iterator {

	private final Association[] array;
	private int count = 0;

	public DictionaryEnumerator(StDictionary aDictionary) {
		array = aDictionary.getElementsArray();
	}

	public boolean hasMoreElements() {
		skipNulls();
		return count < array.length;
	}

	public Object nextElement() {
		skipNulls();
		if (count >= array.length) {
			throw new NoSuchElementException("DictionaryEnumerator"); //$NON-NLS-1$
		}
		return answer(array[count++]);
	}

	public boolean hasNext() {
		return hasMoreElements();
	}

	public Object next() {
		return nextElement();
	}

	public void remove() {
		throw new UnsupportedOperationException("DictionaryEnumerator"); //$NON-NLS-1$
	}

	/**
	 * @return what the enumeration answers for an association: its value
	 */
	protected Object answer(Association anAssociation) {
		return anAssociation.value();
	}

	private void skipNulls() {
		while (count < array.length && array[count] == null) {
			count++;
		}
	}
}
