// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

/** Finds the generated classes of a Java class: its helper (Class_Helper) and its serializer and deserializer (Class_Ser, Class_Deser). */
final class Helpers {

	private Helpers() {
	}

	/** The public static method of the helper of this Java class, or null when there is none. */
	static Method method(Class javaType, String name, Class... parameterTypes) {
		if (javaType == null || javaType.isPrimitive() || javaType.isArray()) {
			return null;
		}
		try {
			ClassLoader loader = javaType.getClassLoader() != null ? javaType.getClassLoader() : Helpers.class.getClassLoader();
			Class helper = Class.forName(javaType.getName() + "_Helper", true, loader); //$NON-NLS-1$
			Method m = helper.getMethod(name, parameterTypes);
			return Modifier.isStatic(m.getModifiers()) ? m : null;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	static Object call(Method m, Object... args) {
		try {
			return m.invoke(null, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new IllegalStateException(t);
		}
	}

	/**
	 * The generated serializer or deserializer class of this Java class (Class_Ser or Class_Deser,
	 * beside it) made with its (Class, QName, TypeDesc) constructor, or null when there is none.
	 */
	static Object generated(Class javaType, String suffix, QName xmlType, TypeDesc typeDesc) {
		if (javaType == null || javaType.isPrimitive() || javaType.isArray()) {
			return null;
		}
		try {
			ClassLoader loader = javaType.getClassLoader() != null ? javaType.getClassLoader() : Helpers.class.getClassLoader();
			Class c = Class.forName(javaType.getName() + suffix, true, loader);
			return c.getConstructor(Class.class, QName.class, TypeDesc.class).newInstance(javaType, xmlType, typeDesc);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static TypeDesc typeDesc(Class javaType) {
		Method m = method(javaType, "getTypeDesc"); //$NON-NLS-1$
		return m == null ? null : (TypeDesc) call(m);
	}
}
