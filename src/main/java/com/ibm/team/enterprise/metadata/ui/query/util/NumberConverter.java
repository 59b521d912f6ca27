package com.ibm.team.enterprise.metadata.ui.query.util;

import java.lang.reflect.Constructor;

/**
 * Converter for converting number attribute values between the String and <T
 * extends Number> representations.
 * 
 * 
 * @param <T>
 *            The Number type
 * 
 */
public class NumberConverter<T extends Number> implements IValueConverter {

	/**
	 * Create a new converter for the specified Number type.
	 * @param <T>
	 * @param clazz
	 *            The Number type
	 * @return The converter
	 */
	public static <T extends Number> NumberConverter<T> create(Class<T> clazz) {
		return new NumberConverter<T>(clazz);
	}
	private Constructor<T> constructor;

	private NumberConverter(Class<T> clazz) {
		try {
			// T needs a public constructor that takes a String, as Integer and Double have;
			// otherwise creation fails with IllegalArgumentException.
			constructor = clazz.getConstructor(String.class);
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	public Object convertFrom(Object object) {
		if (object instanceof String) {
			try {
				String stringValue = object.toString().trim();
				if (stringValue.length() == 0){
					// Blank input becomes an empty string, not a number. Trimming only decides
					// emptiness; the constructor gets the original string.
					return ""; //$NON-NLS-1$
				}
				return constructor.newInstance(object.toString());
			} catch (Exception e) {
				// Reflection wraps constructor failures, so the NumberFormatException is unwrapped
				// so that callers see it directly.
				if (e.getCause() instanceof NumberFormatException) {
					throw (NumberFormatException) e.getCause();
				}
				throw new RuntimeException(e.getCause());
			}
		}
		// Values that are not Strings are returned unchanged.
		return object;
	}

	public Object convertTo(Object object) {
		return String.valueOf(object);
	}

}
