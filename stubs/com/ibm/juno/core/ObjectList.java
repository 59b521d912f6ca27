// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import com.ibm.juno.core.json.JsonSerializer;

/**
 * A list of parsed or to-be-serialised values, with typed getters.
 */
public class ObjectList extends LinkedList<Object> {
	private static final long serialVersionUID = 1L;

	public ObjectList() {
	}

	public ObjectList(Collection<?> c) {
		super(c);
	}

	public <T> T get(Class<T> type, int index) {
		return BeanContext.DEFAULT.convertToType(get(index), type);
	}

	public String getString(int index) {
		Object o = get(index);
		return o == null ? null : o.toString();
	}

	public ObjectMap getObjectMap(int index) {
		return get(ObjectMap.class, index);
	}

	/** The entries, each converted to the given type as it is reached. */
	public <T> Iterable<T> elements(final Class<T> type) {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				final Iterator<Object> i = ObjectList.this.iterator();
				return new Iterator<T>() {
					public boolean hasNext() {
						return i.hasNext();
					}
					public T next() {
						return BeanContext.DEFAULT.convertToType(i.next(), type);
					}
					public void remove() {
						i.remove();
					}
				};
			}
		};
	}

	@Override
	public String toString() {
		return JsonSerializer.DEFAULT_LAX.toString(this);
	}
}
