package com.ibm.rdm.fronting.server.core.spi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Access to the properties of objects by name, through their public setters.
 */
public class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * Sets the property <code>property</code> of <code>target</code> to <code>value</code>
	 * through its public setter (<code>setProperty(..)</code>, whatever it returns). An object
	 * without a setter that takes the value does not have the property and is left as it is;
	 * a <code>null</code> value is not given to a setter of a primitive type.
	 */
	public static void copyProperty(Object target, String property, Object value) {
		if (target == null || property == null || property.length() == 0) {
			return;
		}
		String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1); //$NON-NLS-1$
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(setterName) || method.getParameterTypes().length != 1
					|| Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			if (value == null ? type.isPrimitive() : !wrap(type).isInstance(value)) {
				continue;
			}
			try {
				method.invoke(target, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
			return;
		}
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
