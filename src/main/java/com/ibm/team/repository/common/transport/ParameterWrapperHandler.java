package com.ibm.team.repository.common.transport;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.ibm.team.repository.common.UUID;

/**
 * Makes the parameter wrapper (see {@link IParameterWrapper}) of a REST service method from the
 * parameters of a request: each public field of the wrapper gets the request parameter of its
 * name, converted to the field's type (text, number, boolean, UUID, or an array of these from all
 * the values of the parameter). A field without a parameter keeps its initial value; parameters
 * without a field are left out.
 */
public class ParameterWrapperHandler {

	/**
	 * @return a new wrapper of the given class holding the parameters of the request
	 * @throws IllegalArgumentException where the wrapper can't be made or a value can't be
	 *             converted to its field's type
	 */
	public static Object createParameterWrapperFromRequest(Class<?> wrapperClass, HttpServletRequest request) {
		return new ParameterWrapperHandler().createFromRequest(wrapperClass, request.getParameterMap());
	}

	/**
	 * @param parameters the values of the parameters by name: each a String[] (as a servlet
	 *            request gives them) or a String
	 * @return a new wrapper of the given class holding the parameters
	 * @throws IllegalArgumentException where the wrapper can't be made or a value can't be
	 *             converted to its field's type
	 */
	public Object createFromRequest(Class<?> wrapperClass, Map<?, ?> parameters) {
		Object wrapper;
		try {
			wrapper = wrapperClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot make the parameter wrapper " + wrapperClass.getName(), e); //$NON-NLS-1$
		}
		for (Field field : wrapperClass.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			String[] values = valuesOf(parameters.get(field.getName()));
			if (values == null) {
				continue;
			}
			try {
				field.set(wrapper, convert(field.getType(), values));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot set the parameter " + field.getName(), e); //$NON-NLS-1$
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("The value of the parameter " + field.getName() + " is not valid", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return wrapper;
	}

	private static String[] valuesOf(Object value) {
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof String) {
			return new String[] { (String) value };
		}
		return null;
	}

	private static Object convert(Class<?> type, String[] values) {
		if (type.isArray()) {
			Class<?> elementType = type.getComponentType();
			Object array = Array.newInstance(elementType, values.length);
			for (int i = 0; i < values.length; i++) {
				Array.set(array, i, convertOne(elementType, values[i]));
			}
			return array;
		}
		return values.length == 0 ? null : convertOne(type, values[0]);
	}

	private static Object convertOne(Class<?> type, String value) {
		if (type == String.class || type == Object.class) {
			return value;
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		}
		if (type == UUID.class) {
			return UUID.valueOf(value.trim());
		}
		throw new IllegalArgumentException("Parameters of type " + type.getName() + " are not supported"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
