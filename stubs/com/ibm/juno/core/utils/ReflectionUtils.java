// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * The annotations of the given type on the class, then on its interfaces, then on its superclasses
	 * (and their interfaces), each class or interface looked at once.
	 */
	public static <T extends Annotation> List<T> findAnnotations(Class<T> a, Class<?> c) {
		List<T> l = new ArrayList<T>();
		find(a, c, l, new java.util.HashSet<Class<?>>());
		return l;
	}

	private static <T extends Annotation> void find(Class<T> a, Class<?> c, List<T> l, java.util.Set<Class<?>> seen) {
		if (c == null || !seen.add(c))
			return;
		T t = c.getAnnotation(a);
		if (t != null && !l.contains(t))
			l.add(t);
		for (Class<?> i : c.getInterfaces())
			find(a, i, l, seen);
		find(a, c.getSuperclass(), l, seen);
	}
}
