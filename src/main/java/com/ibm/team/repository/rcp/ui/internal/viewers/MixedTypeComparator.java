package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders elements of several types. Each element belongs to the registered type that fits it best
 * (its own class, else the nearest superclass, else one of its interfaces, looked up as in
 * {@link ClassMap}). Elements of different registered types are ordered by the order in which
 * their types were registered, and elements of no registered type come last. Two elements of the
 * same type are ordered by the comparator registered for it, or are equal if it has none.
 * 
 * @param <T> element type
 */
public class MixedTypeComparator<T> implements Comparator<T> {

	private final List<Class> types = new ArrayList<Class>();

	private final Map<Class, Comparator> comparators = new HashMap<Class, Comparator>();

	/**
	 * Registers a type and the order of its elements. A type registered again keeps its first
	 * place and gets the new comparator.
	 * 
	 * @param type
	 *            the element type
	 * @param comparator
	 *            the order of two elements of that type, or null to leave them unordered
	 * @return this
	 */
	public MixedTypeComparator<T> put(Class type, Comparator comparator) {
		if (!comparators.containsKey(type)) {
			types.add(type);
		}
		comparators.put(type, comparator);
		return this;
	}

	public int compare(T o1, T o2) {
		Class type1 = o1 == null ? null : findType(o1.getClass());
		Class type2 = o2 == null ? null : findType(o2.getClass());
		int rank1 = type1 == null ? types.size() : types.indexOf(type1);
		int rank2 = type2 == null ? types.size() : types.indexOf(type2);
		if (rank1 != rank2) {
			return rank1 < rank2 ? -1 : 1;
		}
		if (type1 == null) {
			return 0;
		}
		Comparator comparator = comparators.get(type1);
		if (comparator == null) {
			return 0;
		}
		return comparator.compare(o1, o2);
	}

	/**
	 * @return the registered type that fits the given class best, or null if none does
	 */
	private Class findType(Class key) {
		if (comparators.containsKey(key)) {
			return key;
		}
		Class superclass = key.getSuperclass();
		if (superclass != null) {
			Class found = findType(superclass);
			if (found != null) {
				return found;
			}
		}
		Class[] interfaces = key.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			Class found = findType(interfaces[i]);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
