package com.ibm.team.repository.service.internal.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Collection of Reflection utilities for the repository.
 * 
 */
public class ReflectionUtils {

	/**
	 * For a given bounding class and a type definition, returns a Class
	 * representing the actual but possibly erased type argument which is
	 * assignable to the bounding class, searching the type, its generic
	 * interfaces and its generic superclasses.
	 * 
	 * @param <T>
	 * @param paramType
	 *            The bounding class for this generic parameter
	 * @param objectType
	 *            The initial type to search.
	 * @return The parameter type that matches initial parameter type and
	 *         inherits or implements the given paramType or will be a
	 *         paramType.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T> findGenericTypeClass(Class<T> paramType, Type objectType) {

		// Check for non-legal value
		if (objectType == null) {
			return null;
		}

		if (objectType instanceof ParameterizedType) {

			ParameterizedType pt = (ParameterizedType) objectType;

			// loop on all bound types, looking for the T we started from
			for (Type typeArgument : pt.getActualTypeArguments()) {
				// Only plain Class arguments are checked. Parameterized or wildcard arguments are
				// skipped, and the first assignable argument wins.
				if (typeArgument instanceof Class<?>) {
					Class<?> argumentClass = (Class<?>) typeArgument;

					// If the type is assignable then we can check this
					if (paramType.isAssignableFrom(argumentClass)) {
						return (Class<? extends T>) argumentClass;
					}

				}
			}
		}

		// Recursively deal with interfaces that may be generic as we find them.
		Class<?> objectClass = (Class<?>) objectType;

		// Search is depth-first through the interfaces before the superclass.
		for (Type genericInterface : objectClass.getGenericInterfaces()) {

			// If we have an appropriate generic type or argument type it will
			// be returned
			Class<? extends T> result = findGenericTypeClass(paramType, genericInterface);
			if (result != null) {
				return result;
			}
		}

		// As a final measure, test if the Super class of an object's
		// class is appropriate
		return findGenericTypeClass(paramType, objectClass.getGenericSuperclass());
	}
}
