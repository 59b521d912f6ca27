package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A set that tells its elements apart by its equality relation and places
 * them by its hash function (by default equals and hashCode). The elements
 * are kept in an open hash table that grows when it is half full. The set
 * holds no null; adding null changes nothing.
 */
public class StSet extends StCollection {

	// no field initializers: StCollection's constructor calls initialize first
	private int elementCount;
	private Object[] elementsArray;

	public StSet() {
		super();
	}

	/**
	 * @param anInt the number of elements to make room for
	 */
	public StSet(int anInt) {
		super();
		initialize(anInt + Math.max(anInt, minimumSize()));
	}

	public StSet(Collection aCollection) {
		this(aCollection.size());
		addAll(aCollection);
	}

	@Override
	public void initialize(int anInt) {
		super.initialize(anInt);
		elementCount = 0;
		elementsArray = new Object[Math.max(anInt, 1)];
	}

	/**
	 * @return true if the element was added, false if the set held it already
	 *         or it is null
	 */
	@Override
	public boolean add(Object anObject) {
		if (anObject == null) {
			return false;
		}
		int index = indexOf(anObject, elementsArray);
		if (elementsArray[index] != null) {
			return false;
		}
		elementsArray[index] = anObject;
		elementCount++;
		if (elementCount * 2 > elementsArray.length) {
			rehash(elementsArray.length * 2);
		}
		return true;
	}

	@Override
	public boolean includes(Object anObject) {
		if (anObject == null) {
			return false;
		}
		return elementsArray[indexOf(anObject, elementsArray)] != null;
	}

	@Override
	public boolean remove(Object anObject) {
		if (anObject == null) {
			return false;
		}
		int index = indexOf(anObject, elementsArray);
		if (elementsArray[index] == null) {
			return false;
		}
		elementsArray[index] = null;
		elementCount--;
		// the elements after it in its run may have been placed past it: place them again
		int length = elementsArray.length;
		for (int i = (index + 1) % length; elementsArray[i] != null; i = (i + 1) % length) {
			Object each = elementsArray[i];
			elementsArray[i] = null;
			elementsArray[indexOf(each, elementsArray)] = each;
		}
		return true;
	}

	public void clear() {
		for (int i = 0; i < elementsArray.length; i++) {
			elementsArray[i] = null;
		}
		elementCount = 0;
	}

	@Override
	public boolean isEmpty() {
		return elementCount == 0;
	}

	@Override
	public int size() {
		return elementCount;
	}

	@Override
	public Enumeration elements() {
		return new SetEnumerator(this);
	}

	public Iterator iterator() {
		return new SetEnumerator(this);
	}

	/**
	 * @return the hash table itself: the elements, with null in the free slots
	 */
	protected Object[] getElementsArray() {
		return elementsArray;
	}

	/**
	 * @return the slot that holds the object, or else the free slot where it
	 *         goes; the table always has a free slot
	 */
	private int indexOf(Object anObject, Object[] table) {
		int length = table.length;
		int i = (hashFunction().hashValue(anObject) & 0x7FFFFFFF) % length;
		while (table[i] != null && !eq(table[i], anObject)) {
			i = (i + 1) % length;
		}
		return i;
	}

	private void rehash(int newSize) {
		Object[] old = elementsArray;
		Object[] table = new Object[newSize];
		for (int i = 0; i < old.length; i++) {
			if (old[i] != null) {
				table[indexOf(old[i], table)] = old[i];
			}
		}
		elementsArray = table;
	}
}
