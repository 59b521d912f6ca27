package com.ibm.team.build.internal.common.helper;

import java.util.Collection;

/**
 * Checks of the arguments a method is given: each check throws an {@link IllegalArgumentException} that names the
 * argument when the argument fails it, and does nothing otherwise.
 */
public class ValidationHelper {

	private ValidationHelper() {
	}

	/**
	 * @throws IllegalArgumentException if the value is null
	 */
	public static void validateNotNull(String name, Object value) throws IllegalArgumentException {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the array or one of its elements is null
	 */
	public static void validateNotNullElements(String name, Object[] values) throws IllegalArgumentException {
		validateNotNull(name, values);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				throw new IllegalArgumentException(name + "[" + i + "] must not be null"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * @throws IllegalArgumentException if the collection or one of its elements is null
	 */
	public static void validateNotNullElements(String name, Collection<?> values) throws IllegalArgumentException {
		validateNotNull(name, values);
		validateNotNullElements(name, values.toArray());
	}

	/**
	 * @throws IllegalArgumentException if the string is null or empty
	 */
	public static void validateNotEmpty(String name, String value) throws IllegalArgumentException {
		validateNotNull(name, value);
		if (value.length() == 0) {
			throw new IllegalArgumentException(name + " must not be empty"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the array is null or has no elements
	 */
	public static void validateNotEmpty(String name, Object[] values) throws IllegalArgumentException {
		validateNotNull(name, values);
		if (values.length == 0) {
			throw new IllegalArgumentException(name + " must not be empty"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the collection is null or has no elements
	 */
	public static void validateNotEmpty(String name, Collection<?> values) throws IllegalArgumentException {
		validateNotNull(name, values);
		if (values.isEmpty()) {
			throw new IllegalArgumentException(name + " must not be empty"); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the value is not an instance of the type (null is none)
	 */
	public static void validateIsType(String name, Class<?> type, Object value) throws IllegalArgumentException {
		if (!type.isInstance(value)) {
			throw new IllegalArgumentException(name + " must be an instance of " + type.getName() //$NON-NLS-1$
					+ (value == null ? ", not null" : ", not of " + value.getClass().getName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @throws IllegalArgumentException if the value is not an instance of any of the types (null is none)
	 */
	public static void validateIsOneOfTypes(String name, Object value, Class<?>[] types) throws IllegalArgumentException {
		if (!isOneOfTypes(value, types)) {
			throw new IllegalArgumentException(name + " must be an instance of one of " + typeNames(types) //$NON-NLS-1$
					+ (value == null ? ", not null" : ", not of " + value.getClass().getName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @throws IllegalArgumentException if the array is null or one of its elements is not an instance of any of the
	 *             types
	 */
	public static void validateElementsAreOneOfTypes(String name, Object[] values, Class<?>[] types)
			throws IllegalArgumentException {
		validateNotNull(name, values);
		for (int i = 0; i < values.length; i++) {
			validateIsOneOfTypes(name + "[" + i + "]", values[i], types); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @throws IllegalArgumentException if the collection is null or one of its elements is not an instance of any of
	 *             the types
	 */
	public static void validateElementsAreOneOfTypes(String name, Collection<?> values, Class<?>[] types)
			throws IllegalArgumentException {
		validateNotNull(name, values);
		validateElementsAreOneOfTypes(name, values.toArray(), types);
	}

	/**
	 * @throws IllegalArgumentException if the value is not greater than zero
	 */
	public static void validateIsPositiveInteger(String name, long value) throws IllegalArgumentException {
		if (value <= 0) {
			throw new IllegalArgumentException(name + " must be greater than 0, not " + value); //$NON-NLS-1$
		}
	}

	/**
	 * @throws IllegalArgumentException if the string is not a decimal integer
	 */
	public static void validateIsInteger(String name, String value) throws IllegalArgumentException {
		validateNotNull(name, value);
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + " must be an integer, not \"" + value + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static boolean isOneOfTypes(Object value, Class<?>[] types) {
		for (Class<?> type : types) {
			if (type.isInstance(value)) {
				return true;
			}
		}
		return false;
	}

	private static String typeNames(Class<?>[] types) {
		StringBuilder names = new StringBuilder();
		for (Class<?> type : types) {
			if (names.length() > 0) {
				names.append(", "); //$NON-NLS-1$
			}
			names.append(type.getName());
		}
		return names.toString();
	}
}
