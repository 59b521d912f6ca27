// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Several iterables gone through one after the other.
 */
public class MultiIterable<E> implements Iterable<E> {

	private final List<Iterable<E>> entries = new ArrayList<Iterable<E>>();

	public MultiIterable<E> append(Iterable<E> e) {
		entries.add(e);
		return this;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private final Iterator<Iterable<E>> outer = entries.iterator();
			private Iterator<E> inner;

			public boolean hasNext() {
				while ((inner == null || !inner.hasNext()) && outer.hasNext())
					inner = outer.next().iterator();
				return inner != null && inner.hasNext();
			}

			public E next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return inner.next();
			}

			public void remove() {
				inner.remove();
			}
		};
	}
}
