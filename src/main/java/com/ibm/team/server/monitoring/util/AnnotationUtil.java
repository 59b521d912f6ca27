package com.ibm.team.server.monitoring.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookups run only through reflection and hold no state, so every call scans the hierarchy again.
 */
public class AnnotationUtil {
	/**
	 * Get the specified annotation for the given class. If the class, one of
	 * its super classes or one of their interfaces carries the specified
	 * annotation, then the Annotation instance that defines it will be returned.
	 *
	 * @param <A>
	 *            The type of Annotation to search for.
	 * @param annotation
	 *            The annotation type to look for.
	 * @param claz
	 *            The class to inspect for the annotation.
	 * @return The annotation instance, or null if none is found.
	 */
	@SuppressWarnings("unchecked")
	public static <A extends Annotation>A findAnnotation(Class<A> annotation,
			Class<?> claz) {
		Class<?> parent = claz;
		A a = null;
		// Walks up the superclass chain. At each level the class's own annotation wins, then its
		// interfaces are searched depth first in declaration order.
		while (parent != null) {
			a = (A) parent.getAnnotation(annotation);
			if (a != null) {
				return a;
			}
			
			for (Class<?> iFace : parent.getInterfaces()) {
				// Recursion is needed for superinterfaces, because getSuperclass returns null for
				// an interface.
				a = findAnnotation(annotation, iFace);
				if (a != null) {
					return a;
				}
			}

			parent = parent.getSuperclass();
		}
		return null;
	}

	/**
	 * Find any methods declared in the interfaces of the given class that have
	 * the specified annotation. The method will discover all methods with the
	 * specified annotation, whether any of the methods are actually overriden
	 * by another method in the class hierarchy.
	 *
	 * @param <A>
	 *            The Annotation type to search for.
	 * @param annotation
	 *            The type of annotation that will be searched for in the
	 *            interfaces of the class/super classes.
	 * @param claz
	 *            The {@link Class} to search for the annotations.
	 * @return A {@link Collection} of {@link Method}s with the specified
	 * 	          annotation.
	 */
	public static <A extends Annotation>Collection<Method> findMethodsWithAnnotation(Class<A> annotation, Class<?> claz) {
		// The result is the key set of a new map, so it holds no duplicates and has no defined
		// order.
		Map<Method, A> map = collectMethodsWithAnnotation(annotation, claz);
		return map.keySet();
		
		
	}
	

	/**
	 * Find any methods of the interfaces in the given class hiearchy with the
	 * specified annotation.  This method will find all matching methods within
	 * those interfaces, including any overridden methods.
	 * 
	 * @param annotation
	 *            The annotation to look for in the methods.
	 * @param claz
	 *            The class/interface to inspect for matching methods.
	 * @return A mapping of the {@link Method} to its corresponding annotation
	 *         instance.
	 */
	public static <A extends Annotation>Map<Method, A> collectMethodsWithAnnotation(Class<A> annotation, Class<?> claz) {
		Map<Method, A> collector = new HashMap<Method, A>();
		
		Class<?> parent = claz;
		while(parent != null) {
		  for (Class<?> iFace : parent.getInterfaces()) {
			  // getMethods on an interface includes methods inherited from its superinterfaces, so
			  // nested interfaces are covered without recursion.
			  for (Method m : iFace.getMethods()) {
				  A a = m.getAnnotation(annotation);
				  if (a != null) {
					  // An interface reached through several paths yields the same Method key, so
					  // it is stored once.
					  collector.put(m, a);
				  }
			  }
		  }
		  
		  parent = parent.getSuperclass();
		}
		return collector;
	}

	
	public static Method findMethodWithAnnotation(Class<?> claz,
			Class<? extends Annotation> a) {
		Collection<Method> methods = findMethodsWithAnnotation(a, claz);
		// A second match is an error rather than an arbitrary pick, because the set has no defined
		// order.
		if (methods.size() > 1) {
			throw new RuntimeException(
					"Class has multiple methods with annotation: "
							+ a.getName());
		} else if (methods.size() == 1) {
			Method m = methods.iterator().next();
			return m;
		}
		
		return null;
	}

}
