package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates an int array from front to back, boxing each element. The array is held, not copied,
 * so later writes to it are visible here.
 */
public class IntArrayEnumerator implements Enumeration {
	int[] array;

	int count;

	/**
	 * Creates an enumerator over the given array.
	 * 
	 * @param anArray
	 *            int[]
	 */
	public IntArrayEnumerator(int[] anArray) {
		array = anArray;
		count = 0;
	}

	/**
	 * Returns true when there are no more elements. Convenience method to
	 * simplify code.
	 * 
	 * @return boolean
	 */
	public boolean atEnd() {
		return !hasMoreElements();
	}

	/**
	 * Returns true if there are more element.
	 * 
	 * @return boolean
	 */
	public boolean hasMoreElements() {
		// An empty array reports false on the first call. A null array throws NullPointerException
		// here.
		if (count < array.length) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if there are more element.
	 * 
	 * @return boolean
	 */
	public boolean hasNext() {
		if (count < array.length) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next element of the enumeration.
	 * 
	 * @return java.lang.Object
	 */
	public Object nextElement() {
		// Locks the array itself while the bound is checked and count advances, so the check and
		// the increment happen together.
		synchronized (array) {
			if (count < array.length) {
				return array[count++];
			}
		}
		// Reached only once count has passed the last index.
		throw new NoSuchElementException("IntArrayEnumerator");
	}
}
