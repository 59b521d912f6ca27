package com.ibm.team.jis.lqe.util;

import java.util.AbstractList;

/**
 * A list of at most a fixed number of elements: adding to a full list drops its oldest element.
 * The elements are held, and iterated, oldest first.
 */
public class CircularFifoList<E> extends AbstractList<E> {

	private final Object[] elements;

	/** index of the oldest element */
	private int start = 0;

	private int size = 0;

	/**
	 * @param maxSize
	 *            the most elements the list holds
	 */
	public CircularFifoList(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize must be > 0"); //$NON-NLS-1$
		}
		this.elements = new Object[maxSize];
	}

	/**
	 * Appends the element, dropping the oldest one when the list is full.
	 */
	@Override
	public boolean add(E element) {
		if (size < elements.length) {
			elements[(start + size) % elements.length] = element;
			size++;
		} else {
			elements[start] = element;
			start = (start + 1) % elements.length;
		}
		modCount++;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (E) elements[(start + index) % elements.length];
	}

	@Override
	public int size() {
		return size;
	}
}
