package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Goes through the values of a lookup table, in the order of its slots. The
 * table's key and value arrays are read when the enumerator is made; the
 * enumerator does not change the table.
 */
public class LookupTableEnumerator implements Enumeration, Iterator {

	private final Object[] keys;
	private final Object[] values;
	private int index = 0;

	public LookupTableEnumerator(StLookupTable aTable) {
		keys = aTable.getKeyArray();
		values = aTable.getValueArray();
	}

	public boolean hasMoreElements() {
		skipEmptySlots();
		return index < keys.length;
	}

	public Object nextElement() {
		skipEmptySlots();
		if (index >= keys.length) {
			throw new NoSuchElementException(getClass().getSimpleName());
		}
		int slot = index++;
		return answer(keys[slot], values[slot]);
	}

	public boolean hasNext() {
		return hasMoreElements();
	}

	public Object next() {
		return nextElement();
	}

	public void remove() {
		throw new UnsupportedOperationException(getClass().getSimpleName());
	}

	/**
	 * @return what the enumeration answers for a slot: its value
	 */
	protected Object answer(Object key, Object value) {
		return value;
	}

	private void skipEmptySlots() {
		// an empty slot has no key
		while (index < keys.length && keys[index] == null) {
			index++;
		}
	}
}
