// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A Java type (with its type arguments) that values are converted to.
 */
public class ClassMeta<T> {

	private final Type type;
	private final BeanContext beanContext;

	ClassMeta(Type type, BeanContext beanContext) {
		this.type = type;
		this.beanContext = beanContext;
	}

	public Type getType() {
		return type;
	}

	@SuppressWarnings("unchecked")
	public Class<T> getInnerClass() {
		return (Class<T>)rawClass(type);
	}

	public BeanContext getBeanContext() {
		return beanContext;
	}

	/** The name as written in Java source, e.g. {@code java.util.List<java.lang.String>}, {@code int[]}. */
	public String getReadableName() {
		return readable(type);
	}

	static Class<?> rawClass(Type t) {
		if (t instanceof Class)
			return (Class<?>)t;
		if (t instanceof ParameterizedType)
			return rawClass(((ParameterizedType)t).getRawType());
		if (t instanceof GenericArrayType)
			return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType)t).getGenericComponentType()), 0).getClass();
		return Object.class;
	}

	private static String readable(Type t) {
		if (t instanceof Class) {
			Class<?> c = (Class<?>)t;
			return c.isArray() ? readable(c.getComponentType()) + "[]" : c.getName();
		}
		if (t instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType)t;
			StringBuilder sb = new StringBuilder(readable(p.getRawType())).append('<');
			Type[] a = p.getActualTypeArguments();
			for (int i = 0; i < a.length; i++)
				sb.append(i == 0 ? "" : ",").append(readable(a[i]));
			return sb.append('>').toString();
		}
		if (t instanceof GenericArrayType)
			return readable(((GenericArrayType)t).getGenericComponentType()) + "[]";
		return t.toString();
	}

	@Override
	public String toString() {
		return getReadableName();
	}
}
