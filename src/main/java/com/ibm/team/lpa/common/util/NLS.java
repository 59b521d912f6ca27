/*
 * Binds values into a MessageFormat pattern after flattening all bindings into one array. Each
 * toArray overload turns its input into an array, and a one-element array is unwrapped and
 * examined again. For example, bind("{0}-{1}", "a", "b") builds the array ["a","b"] and returns
 * "a-b".
 */
package com.ibm.team.lpa.common.util;

import java.text.MessageFormat;

/**
 * Binds values into message patterns using {@link MessageFormat}.
 * 
 */
public final class NLS {

	public static String bind(String message, Object firstBinding, Object... otherBindings) {
		Object[] bindings = toArray(firstBinding, otherBindings);
		return MessageFormat.format(message, bindings);
	}

	/**
	 * bind(m, new Object[]{new Object[]{"a","b"}}) also yields ["a","b"], because the single
	 * element is itself an array and is unwrapped.
	 */
	public static String bind(String message, Object[] bindings, Object... otherBindings) {
		Object[] array = toArray(bindings, otherBindings);
		return MessageFormat.format(message, array);
	}

	@SuppressWarnings("rawtypes")
	private static boolean isArray(Object object) {
		return (object instanceof Object[]);
	}

	private static Object[] toArray(Object object) {
		if (isArray(object)) {
			return (Object[]) object;
		} else {
			return new Object[] { object };
		}
	}

	@SuppressWarnings("rawtypes")
	private static Object[] toArray(Object head, Object[] tail) {
		Object[] array1 = toArray(head);
		Object[] array2 = toArray(tail);
		return toArray(array1, array2);
	}

	@SuppressWarnings("rawtypes")
	private static Object[] toArray(Object[] object) {
		if (object == null) {
			// A null varargs array, as in bind(m, "x", (Object[]) null), ends here with an
			// exception.
			throw new IllegalArgumentException("object must not be null");
		} else if (object.length == 1) {
			return toArray(object[0]);
		} else {
			return object;
		}
	}

	@SuppressWarnings("rawtypes")
	private static Object[] toArray(Object[] object1, Object[] object2) {
		Object[] array1 = toArray(object1);
		Object[] array2 = toArray(object2);
		// The head bindings come first and the tail bindings follow in their given order.
		int size = array1.length + array2.length;
		Object[] result = new Object[size];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

}
